/*
 * Holds a snapshot of one ride that callers read only through getters. Nothing in the class
 * assigns its fields, so every value comes from outside, and any field left unfilled reads as
 * null.
 */
package via.rider.frontend.entity.ride;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;

/** The rider's current ride: its status, and the driver and van once one is assigned. */
public class RideDetails implements Serializable {
    private Long rideId;
    /**
     * Kept apart from rideId. Both ids are boxed Longs, so either can be null.
     */
    private Long prescheduledRideId;
    private RideStatus rideStatus;
    /**
     * Separate from rideStatus: this field tracks driver assignment with HeartBeatStatus values,
     * while rideStatus tracks the ride itself.
     */
    private HeartBeatStatus status;
    private String driverName;
    private String vanLicensePlate;
    private String vanDescription;
    /**
     * Boxed, so an unknown ETA reads as null rather than 0.
     */
    private Integer pickupEtaMinutes;
    private LatLng pickup;
    private LatLng dropoff;
    private LatLng vanLocation;

    public Long getRideId() {
        return rideId;
    }

    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }

    public RideStatus getRideStatus() {
        return rideStatus;
    }

    public HeartBeatStatus getStatus() {
        return status;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getVanLicensePlate() {
        return vanLicensePlate;
    }

    public String getVanDescription() {
        return vanDescription;
    }

    public Integer getPickupEtaMinutes() {
        return pickupEtaMinutes;
    }

    public LatLng getPickup() {
        return pickup;
    }

    public LatLng getDropoff() {
        return dropoff;
    }

    public LatLng getVanLocation() {
        return vanLocation;
    }
}

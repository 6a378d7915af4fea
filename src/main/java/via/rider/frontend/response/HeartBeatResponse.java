/*
 * Serializable and read-only. The current ride, pending status, supplier, announcement, boarding
 * pass and no-driver message are separate fields, so any mix of them may be null at once.
 */
package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.entity.announcement.Announcement;

/** The rider's periodic check-in reply: the current ride and what to tell the rider about it. */
public class HeartBeatResponse implements Serializable {
    private RideDetails currentRideDetails;
    private RideStatus pendingRideStatus;
    private RideSupplier rideSupplier;
    private Announcement announcement;
    /**
     * The boarding pass is held as a plain string; nothing here decodes or renders it.
     */
    private String boardingPass;
    private String noAvailableDriverMessage;

    public RideDetails getCurrentRideDetails() {
        return currentRideDetails;
    }

    public RideStatus getPendingRideStatus() {
        return pendingRideStatus;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    public String getBoardingPass() {
        return boardingPass;
    }

    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }
}

package via.rider.frontend.entity.ride;

import java.io.Serializable;

import via.rider.frontend.entity.location.LocationData;

/** The pickup or drop-off point the service assigned to a ride. */
public class RideStop implements Serializable {
    private LocationData location;

    public LocationData getLocation() {
        return location;
    }
}

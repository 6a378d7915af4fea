package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

import via.rider.frontend.entity.location.LocationData;

/** What all rides of a series share: the addresses, the passengers, and whether it is a single ride. */
public class PrescheduledRecurringSeriesDetails implements Serializable {
    private LocationData origin;
    private LocationData destination;
    private Integer passengers;
    private boolean singleRide;

    public LocationData getOrigin() {
        return origin;
    }

    public LocationData getDestination() {
        return destination;
    }

    public Integer getPassengers() {
        return passengers;
    }

    public boolean isSingleRide() {
        return singleRide;
    }
}

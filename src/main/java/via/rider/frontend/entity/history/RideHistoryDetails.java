/*
 * Holds, read-only, the ride behind a history entry: its id, pickup time, passenger count,
 * addresses, driver, formatted cost and supplier. It also holds a nested pair of texts for
 * reporting an issue. Only getters are declared.
 */
package via.rider.frontend.entity.history;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.ride.RideSupplier;

/** The ride behind a history entry. */
public class RideHistoryDetails implements Serializable {
    /**
     * Boxed Long, so a missing ride id stays null, whereas pickupTs and passengersCount default to
     * 0.
     */
    private Long rideId;
    private long pickupTs;
    private int passengersCount;
    /**
     * Each address is a list of strings; the getters return the same list object, so a caller's
     * changes to it show here.
     */
    private List<String> originAddress;
    private List<String> destinationAddress;
    private String driverName;
    private String rideCostStr;
    private RideSupplier rideSupplier;
    private LiveSupportComponent liveSupportComponent;

    public Long getRideId() {
        return rideId;
    }

    public long getPickupTs() {
        return pickupTs;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public List<String> getOriginAddress() {
        return originAddress;
    }

    public List<String> getDestinationAddress() {
        return destinationAddress;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getRideCostStr() {
        return rideCostStr;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public LiveSupportComponent getLiveSupportComponent() {
        return liveSupportComponent;
    }

    /** The texts that invite the rider to report an issue with this ride. */
    public static class LiveSupportComponent implements Serializable {
        /**
         * Both texts stay null unless set from outside; no defaults are supplied here.
         */
        private String title;
        private String buttonTitle;

        public String getTitle() {
            return title;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }
    }
}

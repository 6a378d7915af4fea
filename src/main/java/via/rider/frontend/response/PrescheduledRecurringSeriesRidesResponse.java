/*
 * Read-only reply for upcoming prescheduled rides. Rides and series come in separate lists, and
 * nothing here links a ride to its series. Display statuses travel as a list here rather than as
 * the map in the configuration reply.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;

/** The rider's upcoming prescheduled rides with their series, the statuses they show and a pricing note. */
public class PrescheduledRecurringSeriesRidesResponse {
    private List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides;
    private List<PrescheduledRecurringSeries> prescheduledRecurringSeries;
    private List<DisplayStatusInfo> displayStatusInfoList;
    private String pricingMessage;
    private boolean disableEditRideButton;

    public List<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return prescheduledRecurringSeriesRides;
    }

    public List<PrescheduledRecurringSeries> getPrescheduledRecurringSeries() {
        return prescheduledRecurringSeries;
    }

    public List<DisplayStatusInfo> getDisplayStatusInfoList() {
        return displayStatusInfoList;
    }

    public String getPricingMessage() {
        return pricingMessage;
    }

    /**
     * Named as a question rather than a getter; the primitive field reads false when absent, which
     * leaves the edit button enabled.
     */
    public boolean shouldDisableEditRideButton() {
        return disableEditRideButton;
    }
}

/*
 * Read-only reply to booking or editing a prescheduled ride. The title and message make up the
 * confirmation, confirmationType selects its kind, and the list of rides comes with one series
 * object.
 */
package via.rider.frontend.response;

import java.util.ArrayList;

import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;

/** The answer to a prescheduled booking or edit: the confirmation to show, the rides and their series. */
public class PrescheduledRecurringRideResponse {
    private String title;
    private String message;
    private PrescheduledConfirmationType confirmationType;
    /**
     * Typed as ArrayList, so callers get the concrete list type rather than List.
     */
    private ArrayList<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides;
    private PrescheduledRecurringSeries prescheduledRecurringSeries;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public PrescheduledConfirmationType getConfirmationType() {
        return confirmationType;
    }

    public ArrayList<PrescheduledRecurringSeriesRide> getPrescheduledRecurringSeriesRides() {
        return prescheduledRecurringSeriesRides;
    }

    public PrescheduledRecurringSeries getPrescheduledRecurringSeries() {
        return prescheduledRecurringSeries;
    }

    @Override
    public String toString() {
        // Leaves out title, message and series, and the rides print through the list's own
        // toString. For example, the result is "PrescheduledRecurringRideResponse{null,
        // rides=null}" when neither field was set.
        return "PrescheduledRecurringRideResponse{" + confirmationType + ", rides=" + prescheduledRecurringSeriesRides + '}';
    }
}

package via.rider.frontend.response;

/** Whether the prescheduled ride (or series) was cancelled. */
public class CancelPrescheduledRecurringSeriesRideResponse {
    private boolean cancelled;

    public boolean getCancelled() {
        return cancelled;
    }

    @Override
    public String toString() {
        return "CancelPrescheduledRecurringSeriesRideResponse{cancelled=" + cancelled + '}';
    }
}

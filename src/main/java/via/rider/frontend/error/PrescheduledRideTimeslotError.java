package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The chosen prescheduled timeslot is no longer offered. */
public class PrescheduledRideTimeslotError extends APIError {
    public PrescheduledRideTimeslotError(String message) {
        super(message);
    }
}

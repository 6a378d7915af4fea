package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** A prescheduled ride could not be booked. */
public class PrescheduledRideError extends APIError {
    public PrescheduledRideError(String message) {
        super(message);
    }
}

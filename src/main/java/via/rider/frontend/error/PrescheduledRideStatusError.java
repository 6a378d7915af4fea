package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The prescheduled ride is no longer in a state that allows the action. */
public class PrescheduledRideStatusError extends APIError {
    public PrescheduledRideStatusError(String message) {
        super(message);
    }
}

package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The chosen prescheduled time is full. */
public class PrescheduledRideOverbookingError extends APIError {
    public PrescheduledRideOverbookingError(String message) {
        super(message);
    }
}

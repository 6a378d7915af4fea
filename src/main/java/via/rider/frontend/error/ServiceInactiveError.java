package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The service is not running at this time or place: at the pickup, or (destinationOutside) at the dropoff. */
public class ServiceInactiveError extends APIError {
    private boolean destinationOutside;

    public ServiceInactiveError(String message) {
        super(message);
    }

    public boolean isDestinationOutside() {
        return destinationOutside;
    }
}

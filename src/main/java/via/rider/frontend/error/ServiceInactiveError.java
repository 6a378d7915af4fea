package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The service is not running at this time or place. */
public class ServiceInactiveError extends APIError {
    public ServiceInactiveError(String message) {
        super(message);
    }
}

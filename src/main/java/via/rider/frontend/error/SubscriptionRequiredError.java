package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The ride needs a subscription the rider does not have. */
public class SubscriptionRequiredError extends APIError {
    public SubscriptionRequiredError(String message) {
        super(message);
    }
}

package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The card named in the request is not the rider's. */
public class CardDoesNotBelongToRiderError extends APIError {
    public CardDoesNotBelongToRiderError(String message) {
        super(message);
    }
}

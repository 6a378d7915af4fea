package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The card is still needed (e.g. the only one) and cannot be removed. */
public class CannotDeleteCreditCardError extends APIError {
    public CannotDeleteCreditCardError(String message) {
        super(message);
    }
}

/*
 * Adds no fields; only its class sets it apart from other APIErrors.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** A payment failed. */
public class PaymentError extends APIError {
    public PaymentError(String message) {
        super(message);
    }
}

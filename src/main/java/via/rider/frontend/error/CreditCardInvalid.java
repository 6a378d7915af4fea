/*
 * A typed APIError that carries only the message passed to super.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The card was declined. */
public class CreditCardInvalid extends APIError {
    public CreditCardInvalid(String message) {
        super(message);
    }
}

/*
 * Event whose payload is a Throwable rather than an APIError.
 */
package via.rider.statemachine.events.proposal.error;

import via.statemachine.Event;

public class PaymentNonceErrorEvent extends Event<Throwable> {
}

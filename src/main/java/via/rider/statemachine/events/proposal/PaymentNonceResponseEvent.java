package via.rider.statemachine.events.proposal;

import via.rider.frontend.entity.payment.PaymentMethod;
import via.statemachine.Event;

/** The payment method was verified; the payload is the nonce to pay with. */
public class PaymentNonceResponseEvent extends Event<PaymentMethod> {
}

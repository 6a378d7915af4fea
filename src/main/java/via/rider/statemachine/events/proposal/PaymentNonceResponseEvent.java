package via.rider.statemachine.events.proposal;

import via.statemachine.Event;

/** The payment method was verified; the payload is the nonce to pay with. */
public class PaymentNonceResponseEvent extends Event<Object> {
}

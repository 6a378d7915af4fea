package via.rider.statemachine.events.proposal.preschedule;

import via.rider.frontend.entity.payment.PaymentMethod;
import via.statemachine.Event;

/** The payment method of a ride booked for later was verified; the payload is the method to pay with. */
public class PreschedulePaymentNonceResponseEvent extends Event<PaymentMethod> {
}

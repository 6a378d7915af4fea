package via.rider.statemachine.events.proposal.preschedule;

import via.statemachine.Event;

/** The payment method of a ride booked for later was verified. */
public class PreschedulePaymentNonceResponseEvent extends Event<Object> {
}

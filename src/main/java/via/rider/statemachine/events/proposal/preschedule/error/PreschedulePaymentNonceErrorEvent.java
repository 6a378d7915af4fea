package via.rider.statemachine.events.proposal.preschedule.error;

import via.statemachine.Event;

/** Verifying the payment method of a ride booked for later failed. */
public class PreschedulePaymentNonceErrorEvent extends Event<Throwable> {
}

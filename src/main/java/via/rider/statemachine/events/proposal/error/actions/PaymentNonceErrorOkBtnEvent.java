/*
 * Event with an untyped Object payload; the class identifies this action.
 */
package via.rider.statemachine.events.proposal.error.actions;

import via.statemachine.Event;

public class PaymentNonceErrorOkBtnEvent extends Event<Object> {
}

/*
 * Event with an untyped Object payload; handlers select behaviour by class.
 */
package via.rider.statemachine.events.proposal.error.actions;

import via.statemachine.Event;

public class GetProposalSubscriptionRequiredErrorOkBtnEvent extends Event<Object> {
}

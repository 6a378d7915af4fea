/*
 * Event with an untyped Object payload; handlers tell it apart by class.
 */
package via.rider.statemachine.events.proposal.error.actions;

import via.statemachine.Event;

public class GetProposalResetOriginErrorOkBtnEvent extends Event<Object> {
}

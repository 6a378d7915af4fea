package via.rider.statemachine.events.proposal;

import via.statemachine.Event;

/** The rider accepted the picked proposal. */
public class ClickAcceptProposalEvent extends Event<Object> {
}

package via.rider.statemachine.events.proposal;

import via.statemachine.Event;

/** The shown proposals expired. */
public class ProposalExpiredEvent extends Event<Object> {
}

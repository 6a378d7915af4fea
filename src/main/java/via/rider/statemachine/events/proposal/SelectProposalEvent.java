package via.rider.statemachine.events.proposal;

import via.statemachine.Event;

/** The rider picked the proposal at the given index. */
public class SelectProposalEvent extends Event<Integer> {
}

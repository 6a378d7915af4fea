package via.rider.statemachine.events.proposal;

import via.rider.frontend.response.AcceptProposalResponse;
import via.statemachine.Event;

/** The proposal was booked. */
public class AcceptProposalResponseEvent extends Event<AcceptProposalResponse> {
}

package via.rider.statemachine.events.proposal;

import via.rider.frontend.entity.ride.ProposalRide;
import via.statemachine.Event;

/** The rider confirmed the proposal (terms accepted or none). */
public class ConfirmProposalEvent extends Event<ProposalRide> {
}

package via.rider.statemachine.events.proposal;

import via.rider.frontend.entity.ride.ProposalRide;
import via.statemachine.Event;

/** The rider declined the proposal's terms. */
public class TermsAndConditionsRejectedEvent extends Event<ProposalRide> {
}

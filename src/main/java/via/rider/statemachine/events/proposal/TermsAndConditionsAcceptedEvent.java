package via.rider.statemachine.events.proposal;

import via.rider.frontend.entity.ride.ProposalRide;
import via.statemachine.Event;

/** The rider accepted the proposal's terms. */
public class TermsAndConditionsAcceptedEvent extends Event<ProposalRide> {
}

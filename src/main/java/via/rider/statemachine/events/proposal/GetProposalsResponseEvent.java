package via.rider.statemachine.events.proposal;

import java.util.List;
import via.rider.frontend.entity.ride.ProposalRide;
import via.statemachine.Event;

/** The proposals arrived. */
public class GetProposalsResponseEvent extends Event<List<ProposalRide>> {
}

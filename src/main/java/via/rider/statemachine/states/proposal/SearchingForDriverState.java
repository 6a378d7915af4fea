package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;

/** Booked: waiting for a driver to take the ride. */
public class SearchingForDriverState extends ProposalState<ProposalStatePayload> {
    public SearchingForDriverState(ProposalStatePayload payload) {
        super(payload);
    }
}

package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;

/** The proposals are shown; one is picked. */
public class ProposalsListState extends ProposalState<ProposalStatePayload> {
    public ProposalsListState(ProposalStatePayload payload) {
        super(payload);
    }
}

package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;

/** The rider accepted a proposal; its terms (if any) are shown before booking. */
public class ConfirmingProposalState extends ProposalState<ProposalStatePayload> {
    public ConfirmingProposalState(ProposalStatePayload payload) {
        super(payload);
    }
}

package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;

/** The price of the picked proposal is shown item by item. */
public class ProposalPricingBreakdownState extends ProposalState<ProposalStatePayload> {
    public ProposalPricingBreakdownState(ProposalStatePayload payload) {
        super(payload);
    }
}

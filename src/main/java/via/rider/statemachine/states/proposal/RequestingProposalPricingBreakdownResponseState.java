/*
 * Holds the proposal payload while a price breakdown is awaited; unlike RequestingProposalsState,
 * it is not a TransientState.
 */
package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;

/** Waiting for the price breakdown. */
public class RequestingProposalPricingBreakdownResponseState extends ProposalState<ProposalStatePayload> {
    public RequestingProposalPricingBreakdownResponseState(ProposalStatePayload payload) {
        super(payload);
    }
}

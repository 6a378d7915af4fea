/*
 * Carries the proposal payload unchanged; its type alone tells a missing breakdown from a failed
 * request, which ProposalPricingBreakdownErrorState marks with the same payload.
 */
package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;

import via.rider.statemachine.states.proposal.ProposalState;

/** No price breakdown exists for the proposal. */
public class ProposalPricingBreakdownUnavailableErrorState extends ProposalState<ProposalStatePayload> {
    public ProposalPricingBreakdownUnavailableErrorState(ProposalStatePayload payload) {
        super(payload);
    }
}

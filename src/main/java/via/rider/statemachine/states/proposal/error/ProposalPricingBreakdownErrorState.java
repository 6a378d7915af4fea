/*
 * Carries the proposal payload unchanged; the state's type alone marks a failed breakdown, apart
 * from the unavailable case in ProposalPricingBreakdownUnavailableErrorState.
 */
package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;

import via.rider.statemachine.states.proposal.ProposalState;

/** The price breakdown failed. */
public class ProposalPricingBreakdownErrorState extends ProposalState<ProposalStatePayload> {
    public ProposalPricingBreakdownErrorState(ProposalStatePayload payload) {
        super(payload);
    }
}

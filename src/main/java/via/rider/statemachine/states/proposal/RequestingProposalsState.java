/*
 * Holds the proposal payload while proposals are fetched, and is declared a TransientState, unlike
 * ProposalsListState and SearchingForDriverState.
 */
package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;

import via.statemachine.TransientState;

/** Waiting for the proposals. */
public class RequestingProposalsState extends ProposalState<ProposalStatePayload> implements TransientState {
    public RequestingProposalsState(ProposalStatePayload payload) {
        super(payload);
    }
}

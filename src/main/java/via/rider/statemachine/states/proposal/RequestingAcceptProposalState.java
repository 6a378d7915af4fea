/*
 * Holds the proposal payload while a booking reply is awaited; beyond ProposalState it is only
 * declared a TransientState, like RequestingProposalsState.
 */
package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;

import via.statemachine.TransientState;

/** Waiting for the booking's reply. */
public class RequestingAcceptProposalState extends ProposalState<ProposalStatePayload> implements TransientState {
    public RequestingAcceptProposalState(ProposalStatePayload payload) {
        super(payload);
    }
}

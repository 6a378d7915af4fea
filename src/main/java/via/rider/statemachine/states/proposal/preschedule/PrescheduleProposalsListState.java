/*
 * Carries the proposal payload into the list shown for a later pickup, kept as its own type apart
 * from ProposalsListState.
 */
package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

import via.rider.statemachine.states.proposal.ProposalState;

/** Proposals for a later pickup time. */
public class PrescheduleProposalsListState extends ProposalState<ProposalStatePayload> {
    public PrescheduleProposalsListState(ProposalStatePayload payload) {
        super(payload);
    }
}

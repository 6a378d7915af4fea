/*
 * Holds the payload while a later-time proposal is booked; unlike RequestingAcceptProposalState it
 * is not a TransientState, though both only pass their payload on.
 */
package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

import via.rider.statemachine.states.proposal.ProposalState;

/** Booking a proposal for a later time. */
public class RequestingImmediateAcceptPrescheduleProposalState extends ProposalState<ProposalStatePayload> {
    public RequestingImmediateAcceptPrescheduleProposalState(ProposalStatePayload payload) {
        super(payload);
    }
}

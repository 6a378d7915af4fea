/*
 * Adds nothing to ProposalState but a distinct type for the time-slot step, so the machine can
 * tell it from the list states.
 */
package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

import via.rider.statemachine.states.proposal.ProposalState;

/** The rider picks a pickup time slot. */
public class PrescheduleTimeslotsState extends ProposalState<ProposalStatePayload> {
    public PrescheduleTimeslotsState(ProposalStatePayload payload) {
        super(payload);
    }
}

/*
 * Holds the proposal payload while a ride booked for later is checked; it adds no fields or
 * behavior to ProposalState.
 */
package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

import via.rider.statemachine.states.proposal.ProposalState;

/** Checking a ride booked for later. */
public class RequestingValidatePrescheduledRideState extends ProposalState<ProposalStatePayload> {
    public RequestingValidatePrescheduledRideState(ProposalStatePayload payload) {
        super(payload);
    }
}

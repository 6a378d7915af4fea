package via.rider.statemachine.events.proposal.preschedule;

import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.statemachine.Event;

/** The ride was booked for later. */
public class AcceptPrescheduleProposalResponseEvent extends Event<PrescheduledRecurringRideResponse> {
}

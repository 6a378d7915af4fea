package via.rider.statemachine.events.proposal.preschedule;

import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.statemachine.Event;

/** The pickup timeslots the ride can be booked for arrived. */
public class PrescheduleTimeslotsResponseEvent extends Event<PrescheduledTimeslotsResponse> {
}

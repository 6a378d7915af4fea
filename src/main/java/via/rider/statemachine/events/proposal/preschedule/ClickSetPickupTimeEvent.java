package via.rider.statemachine.events.proposal.preschedule;

import via.rider.components.timepicker.timeslots.RideSchedule;
import via.statemachine.Event;

/** The rider confirmed the pickup time and repeat picked in the scheduler (no schedule: now). */
public class ClickSetPickupTimeEvent extends Event<RideSchedule> {
}

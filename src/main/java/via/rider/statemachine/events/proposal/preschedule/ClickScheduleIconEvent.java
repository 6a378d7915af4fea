package via.rider.statemachine.events.proposal.preschedule;

import via.statemachine.Event;

/** The rider asked to book the ride for later. */
public class ClickScheduleIconEvent extends Event<Object> {
}

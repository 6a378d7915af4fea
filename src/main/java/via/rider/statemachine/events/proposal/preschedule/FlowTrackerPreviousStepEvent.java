package via.rider.statemachine.events.proposal.preschedule;

import via.statemachine.Event;

/** The rider went back one step of the booking flow. */
public class FlowTrackerPreviousStepEvent extends Event<Object> {
}

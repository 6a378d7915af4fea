package via.rider.statemachine.events.idle;

import via.statemachine.Event;

/** The rider changed the number of passengers. */
public class ChangePassengersEvent extends Event<Integer> {
}

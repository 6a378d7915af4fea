package via.rider.statemachine.events.idle;

import via.statemachine.Event;

/** The rider confirmed the dropoff. */
public class ClickSetDropoffEvent extends Event<Object> {
}

package via.rider.statemachine.events.idle;

import via.statemachine.Event;

/** The rider confirmed the pickup. */
public class ClickSetPickupEvent extends Event<Object> {
}

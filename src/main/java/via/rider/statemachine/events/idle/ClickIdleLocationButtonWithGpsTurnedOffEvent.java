package via.rider.statemachine.events.idle;

import via.statemachine.Event;

/** The rider asked for the current location with location services off. */
public class ClickIdleLocationButtonWithGpsTurnedOffEvent extends Event<Object> {
}

package via.rider.statemachine.events.idle;

import via.statemachine.Event;

/** The rider picked the pickup (true) or dropoff (false) field to move on the map. */
public class SelectAddressFieldEvent extends Event<Boolean> {
}

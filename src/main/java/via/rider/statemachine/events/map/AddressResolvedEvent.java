package via.rider.statemachine.events.map;

import via.statemachine.Event;

/** The address of the point being set was found. */
public class AddressResolvedEvent extends Event<String> {
}

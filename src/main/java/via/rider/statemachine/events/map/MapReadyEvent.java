package via.rider.statemachine.events.map;

import via.rider.frontend.entity.location.LatLng;
import via.statemachine.Event;

/** The map is ready; the rider is at the given position. */
public class MapReadyEvent extends Event<LatLng> {
}

package via.rider.statemachine.events.idle;

import via.rider.frontend.entity.location.LatLng;
import via.statemachine.Event;

/** The rider asked to centre the map on the given position. */
public class ClickIdleCurrentLocationButtonEvent extends Event<LatLng> {
}

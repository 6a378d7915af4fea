package via.rider.statemachine.events.map;

import via.rider.frontend.entity.location.LatLng;
import via.statemachine.Event;

/** The map stopped moving; its centre is the given point. */
public class MapCameraIdleEvent extends Event<LatLng> {
}

package via.rider.statemachine.events.map;

import android.util.Pair;

import via.rider.frontend.entity.location.LatLng;
import via.statemachine.Event;

/** The address of a point set on the map was found: the point, and its address. */
public class AddressResolvedEvent extends Event<Pair<LatLng, String>> {
}

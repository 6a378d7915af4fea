package via.rider.util.address;

import com.google.android.gms.maps.model.LatLng;

import via.rider.interfaces.AddressCallback;
import via.rider.model.AddressType;

/**
 * A request for the address of a map position. A polygon selection (a spot picked inside a marked area)
 * keeps the screen's current address instead of a lookup.
 */
public class AddressRequest {
    private final LatLng position;
    private final AddressType locationData;
    private final boolean polygonSelection;
    private final AddressCallback callback;

    public AddressRequest(LatLng position, AddressType locationData, boolean polygonSelection, AddressCallback callback) {
        this.position = position;
        this.locationData = locationData;
        this.polygonSelection = polygonSelection;
        this.callback = callback;
    }

    public LatLng getPosition() {
        return position;
    }

    public AddressType getLocationData() {
        return locationData;
    }

    public boolean isPolygonSelection() {
        return polygonSelection;
    }

    public AddressCallback getCallback() {
        return callback;
    }
}

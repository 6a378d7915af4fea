package via.rider.util.address.resolver;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import via.rider.model.AddressType;

/** A lookup of the address at a position, stamped with the time it was made (System.nanoTime). */
public class AddressResolveRequest {
    private final LatLng position;
    private final AddressType type;
    private final long requestTime = System.nanoTime();

    public AddressResolveRequest(LatLng position, AddressType type) {
        this.position = position;
        this.type = type;
    }

    public AddressType getType() {
        return type;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /** The geocoding query for the position. */
    public String getQuery() {
        return String.format(Locale.US, "latlng=%f,%f", position.latitude, position.longitude);
    }
}

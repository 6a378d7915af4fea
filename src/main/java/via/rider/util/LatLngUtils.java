package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

/** Conversions between the backend's points and the map's. */
public final class LatLngUtils {
    public static LatLng toLatLng(via.rider.frontend.entity.location.LatLng point) {
        return point.getGoogleStyleLatLng();
    }
}

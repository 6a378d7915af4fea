/*
 * Checks whether the device's location services are on, and converts a platform Location into the
 * backend's LatLng. It also packs a location, together with a label naming its source, into an
 * intent under two fixed extra keys.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import via.rider.frontend.entity.location.LatLng;

public class LocationUtils {
    public static final String EXTRA_LOCATION = "via.rider.extra.LOCATION";
    public static final String EXTRA_LOCATION_SOURCE = "via.rider.extra.LOCATION_SOURCE";

    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device without a location manager counts as having location disabled.
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /** Puts the location and the name of its source into the intent's extras. */
    public static void attachLocation(Intent intent, Location location, String source) {
        // Location is Parcelable, so it travels in the extras as it is.
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_LOCATION_SOURCE, source);
    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}

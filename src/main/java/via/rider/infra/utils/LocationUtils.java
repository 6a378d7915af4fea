package via.rider.infra.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {
    public static final String EXTRA_LOCATION = "via.rider.extra.LOCATION";
    public static final String EXTRA_LOCATION_SOURCE = "via.rider.extra.LOCATION_SOURCE";

    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    /** Puts the location and the name of its source into the intent's extras. */
    public static void attachLocation(Intent intent, Location location, String source) {
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_LOCATION_SOURCE, source);
    }
}

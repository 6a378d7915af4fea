package via.rider.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/** The device under test: where it is, and what a screen did. */
public class Device {
    /** The position the location services report (New York by default in the backend's cities). */
    public static void placeAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Waits for the activity to start a screen of the class, and gives its intent. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = {null};
        BackendRule.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }
}

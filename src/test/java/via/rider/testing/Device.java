package via.rider.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import via.rider.util.KeyboardUtils2;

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

    /** The soft keyboard opens or closes: the window's content is laid out taller than the frame left visible above it, or as tall. */
    public static void keyboard(Activity activity, boolean open) {
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        root.layout(0, 0, root.getWidth(), frame.height() + (open ? Math.round(KeyboardUtils2.dpToPx(activity, 200)) : 0));
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** A tap on the view, as a device delivers it: a touch down and up just inside its corner. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
    }

    public static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }
}

/*
 * A single shared instance wraps the fused location provider and gets a client from the
 * application context on every call. The one-shot path reads the last known location, and its
 * LatLng variant converts that location through LocationUtils. The streaming path registers a
 * LocationCallback on the main looper and hands it back. To stop the stream, the caller must pass
 * that same object to removeLocationUpdates.
 */
package via.rider.util;

import android.location.Location;
import android.os.Looper;

import androidx.core.util.Consumer;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.LatLng;

/** The device's position: the last known one on request, or a stream of fixes. */
public class LocationCallbackManager {
    private static final LocationCallbackManager instance = new LocationCallbackManager();

    public interface LocationListener {
        void onLocation(Location location);
    }

    public interface LatLngListener {
        void onLatLng(LatLng latLng);
    }

    public static LocationCallbackManager getInstance() {
        return instance;
    }

    private FusedLocationProviderClient client() {
        return LocationServices.getFusedLocationProviderClient(ViaRiderApplication.getInstance());
    }

    /** The last known position, null when none is known. */
    public void requestLocation(LocationListener listener) {
        // A failed task and a successful task with no cached fix both reach the listener as null.
        client().getLastLocation().addOnCompleteListener(task -> listener.onLocation(task.isSuccessful() ? task.getResult() : null));
    }

    public void requestLocation(LatLngListener listener) {
        // The cast selects the Location overload, so this method does not call itself.
        requestLocation((LocationListener) location -> listener.onLatLng(location == null ? null : LocationUtils.toLatLng(location)));
    }

    /** Every new fix goes to the consumer, at about the interval, until the returned callback is removed. */
    public LocationCallback requestLocationUpdates(Consumer<Location> consumer, long intervalMs) {
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // Only the newest fix of each delivered batch is passed on.
                consumer.accept(result.getLastLocation());
            }
        };
        // Updates arrive on the main thread because the main looper is used.
        client().requestLocationUpdates(LocationRequest.create().setInterval(intervalMs), callback, Looper.getMainLooper());
        return callback;
    }

    public void removeLocationUpdates(LocationCallback callback) {
        // Null is ignored, so a caller can stop updates that were never started.
        if (callback != null) client().removeLocationUpdates(callback);
    }
}

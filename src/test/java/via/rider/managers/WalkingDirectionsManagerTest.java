/*
 * WalkingDirectionsManager is tested against the fake backend of BackendRule. The rider is signed
 * in, location permission is granted, and the device is placed near Penn Station; a
 * FavoritesActivity serves as the context for requests. The first test covers how pickup and
 * dropoff routes are requested, published through each leg's LiveData, and cleared. The second
 * test covers SnapToRoadUtils' answers for a missing and a real origin.
 */
package via.rider.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import via.rider.activities.FavoritesActivity;
import via.rider.frontend.entity.location.LocationPoint;
import via.rider.model.WalkingRoute;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;
import via.rider.util.SnapToRoadUtils;

@RunWith(RobolectricTestRunner.class)
public class WalkingDirectionsManagerTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final WalkingDirectionsManager manager = new WalkingDirectionsManager();
    private FavoritesActivity activity;

    @Before
    public void signInAtPennStation() {
        server.backend.riders.create("wes@example.com", "secret1", "Wes", "Ray", null);
        BackendRule.signIn("wes@example.com", "secret1");
        // Fine location permission and a known device position come first, because each route runs
        // from the device's location to the requested point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Device.placeAt(40.7506, -73.9935);
        activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
    }

    private static LocationPoint at(double lat, double lng) {
        return new LocationPoint(lat, lng, System.currentTimeMillis());
    }

    /**
     * The test treats the route's third point as where the walk ends and compares it with the
     * requested point.
     */
    private static LatLng end(WalkingRoute route) {
        return new LatLng(route.getPoints().get(2).getLatitude(), route.getPoints().get(2).getLongitude());
    }

    @Test
    public void eachLegHasOneRequestInFlightPublishesItsRouteAndClears() throws InterruptedException {
        manager.requestPickupRoute(activity, at(40.7527, -73.9772));
        // This second pickup request comes while the first is still in flight. The published route
        // ends at the first point, so the second request is dropped.
        manager.requestPickupRoute(activity, at(40.7359, -73.9911));
        manager.requestDropoffRoute(activity, at(40.7614, -73.9776));
        BackendRule.waitFor(() -> manager.getPickupRouteLiveData().getValue() != null && manager.getDropoffRouteLiveData().getValue() != null);
        WalkingRoute pickup = manager.getPickupRouteLiveData().getValue();
        assertEquals(new LatLng(40.7527, -73.9772), end(pickup));
        assertEquals(new LatLng(40.7614, -73.9776), end(manager.getDropoffRouteLiveData().getValue()));
        // Duration is the distance divided by 1.4 m/s, rounded: 1,680 m gives 1,200 s.
        assertTrue(pickup.getDistanceMeters() > 1500 && pickup.getDurationSeconds() == Math.round(pickup.getDistanceMeters() / 1.4));

        manager.clearPickupRoute();
        assertNull(manager.getPickupRouteLiveData().getValue());
        manager.requestPickupRoute(activity, at(40.7359, -73.9911));
        // The pickup request has 5 ms to start before it is cleared while still in flight.
        Thread.sleep(5);
        manager.clearPickupRoute();
        // About half a second of idling the main looper gives a late answer time to arrive. The
        // value stays null, so a cleared request's route is never published.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNull(manager.getPickupRouteLiveData().getValue());
        // After clearing, the leg takes a new request, and its route ends at the new point.
        manager.requestPickupRoute(activity, at(40.7128, -74.0060));
        BackendRule.waitFor(() -> manager.getPickupRouteLiveData().getValue() != null);
        assertEquals(new LatLng(40.7128, -74.0060), end(manager.getPickupRouteLiveData().getValue()));
    }

    @Test
    public void snapToRoadAnswersTheFirstSnappedPointAndRefusesNoOrigin() {
        List<Object> answers = new ArrayList<>();
        // Errors and snapped points go into one list, so the test can check how many answers came
        // and in what order.
        SnapToRoadUtils.SnapToRoadListener listener = new SnapToRoadUtils.SnapToRoadListener() {
            @Override
            public void onSnapped(LatLng location) {
                answers.add(location);
            }

            @Override
            public void onError(Exception e) {
                answers.add(e.getMessage());
            }
        };
        // A null origin returns null, and the error message is the first answer, recorded before
        // the snapped point comes back.
        assertNull(SnapToRoadUtils.snapToRoad(null, "test", listener));
        SnapToRoadUtils.snapToRoad(new LatLng(40.7501, -73.9875), "test", listener);
        BackendRule.waitFor(() -> answers.size() == 2);
        assertEquals("Origin point must be declared", answers.get(0));
        LatLng snapped = (LatLng) answers.get(1);
        // The snapped point moves the latitude from 40.7501 to 40.750 and keeps the longitude as
        // requested.
        assertEquals(40.750, snapped.latitude, 1e-9);
        assertEquals(-73.9875, snapped.longitude, 1e-9);
    }
}

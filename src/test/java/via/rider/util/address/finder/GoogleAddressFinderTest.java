/*
 * Drives the Google address finder under Robolectric with a BackendRule in place, collecting every
 * success and error callback into one list so the order of answers can be asserted. The first test
 * covers a fresh lookup, one that prefers the cache, failed lookups for two address types and a
 * lookup with no network. The second makes several lookups in a row and expects only the first and
 * the newest to be answered.
 */
package via.rider.util.address.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.AddressType;
import via.rider.testing.BackendRule;
import via.rider.util.address.finder.google.GoogleAddressFinder;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResolverConfig;

@RunWith(RobolectricTestRunner.class)
public class GoogleAddressFinderTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AddressFinder finder = new GoogleAddressFinder(context, new AddressResolverConfig(true));
    private final List<String> answers = new ArrayList<>();

    /**
     * Success adds the result's default address and failure adds "error: " plus the message; the
     * list keeps callback order, which every assertion relies on.
     */
    private void find(AddressResolveRequest request, boolean preferCached) {
        finder.findAddress(request, result -> answers.add(result.getAddressEntity().getDefaultAddress()),
                error -> answers.add("error: " + error.getMessage()), preferCached);
    }

    @Test
    public void answersTheNearestPlaceOrTheCachedOneAndDefaultsWhenGoogleFails() {
        find(new AddressResolveRequest(new LatLng(40.7507, -73.9936), AddressType.PICKUP), false);
        BackendRule.waitFor(() -> answers.size() == 1);
        // Different coordinates, but preferCached is true, so the second answer is expected to
        // repeat the first one's address.
        find(new AddressResolveRequest(new LatLng(40.7678, -73.9718), AddressType.PICKUP), true);
        // A lookup with no result is expected to call back twice: first success with the type's
        // fallback name, then the error.
        find(new AddressResolveRequest(new LatLng(1, 1), AddressType.DROPOFF), false);
        // Four answers: the first, the cached one, and the fallback plus error of the failed
        // lookup.
        BackendRule.waitFor(() -> answers.size() == 4);
        // The same failing spot as a favorite gives the fallback "Pin location" instead of
        // "Drop-off location".
        find(new AddressResolveRequest(new LatLng(1, 1), AddressType.FAVORITE), false);
        BackendRule.waitFor(() -> answers.size() == 6);
        assertEquals(List.of("7th Ave & W 32nd St, New York, NY 10001", "7th Ave & W 32nd St, New York, NY 10001",
                "Drop-off location", "error: Google Geocode Failed with ZERO_RESULTS",
                "Pin location", "error: Google Geocode Failed with ZERO_RESULTS"), answers);

        // Clearing the active network makes the device look offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // These are the first lookup's coordinates with preferCached, yet the answer is the
        // network error, read at once without waiting, so the network check is expected to come
        // before the cache and to report within the call.
        find(new AddressResolveRequest(new LatLng(40.7507, -73.9936), AddressType.PICKUP), true);
        assertEquals("error: Network is unavailable", answers.get(6));
    }

    /**
     * Sleeps 10 ms fifty times and idles the main looper after each, giving about half a second
     * for an answer to arrive and be delivered on the main thread.
     */
    private void waitForAnswerToArrive() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void answersToLookupsOlderThanOneDeliveredAreDropped() throws InterruptedException {
        AddressResolveRequest oldest = new AddressResolveRequest(new LatLng(40.7359, -73.9911), AddressType.PICKUP);
        AddressResolveRequest older = new AddressResolveRequest(new LatLng(40.7614, -73.9776), AddressType.PICKUP);
        // The first answer must be in before the later lookups start.
        find(new AddressResolveRequest(new LatLng(40.7127, -74.0134), AddressType.PICKUP), false);
        BackendRule.waitFor(() -> answers.size() == 1);
        // Each of the two middle lookups gets half a second, and the final assertion expects
        // neither of them to add an answer.
        find(oldest, false);
        waitForAnswerToArrive();
        find(older, false);
        waitForAnswerToArrive();
        find(new AddressResolveRequest(new LatLng(40.7527, -73.9772), AddressType.PICKUP), false);
        // Only the newest lookup's answer is expected, as the second entry.
        BackendRule.waitFor(() -> answers.size() == 2);
        assertEquals(List.of("285 Fulton St, New York, NY 10007", "89 E 42nd St, New York, NY 10017"), answers);
    }
}

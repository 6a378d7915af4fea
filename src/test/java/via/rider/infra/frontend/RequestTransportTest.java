/*
 * Requests are sent over the app's real request transport to the fake backend of BackendRule. The
 * tests check that each server error arrives as the right error type, and that callbacks run on
 * the main thread. Both the success and the error callbacks of every request go to answer, so
 * result holds either the response or the error. Each helper clears result, sends, then waits for
 * a new value.
 */
package via.rider.infra.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ContactDataInvalid;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ChangePasswordRequest;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class RequestTransportTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<Boolean> onMainThread = new AtomicReference<>();

    /**
     * This records whether the callback ran on the main looper, so callers can check where
     * responses are delivered.
     */
    private void answer(Object value) {
        onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
        result.set(value);
    }

    private Object login(String email, String password) {
        // Clearing result first makes the wait below end only on this call's answer, not the
        // previous one.
        result.set(null);
        new LoginRequest(email, password, "device", "1.0", new LatLng(40.7, -74.0), this::answer, this::answer).send();
        BackendRule.waitFor(() -> result.get() != null);
        assertTrue(onMainThread.get());
        return result.get();
    }

    @Test
    public void changePasswordMapsEachErrorTypeAndReplacesTheToken() {
        server.backend.riders.create("bo@example.com", "secret1", "Bo", "Kim", null);
        WhoAmI whoAmI = ((LoginResponse) login("bo@example.com", "secret1")).getWhoAmI();

        // A wrong current password gives AuthError, and the too-short new password "123" gives
        // ContactDataInvalid.
        assertTrue(changePassword(whoAmI, "wrong", "secret2") instanceof AuthError);
        assertTrue(changePassword(whoAmI, "secret1", "123") instanceof ContactDataInvalid);
        // Reusing the rider id with a token the server does not know also gives AuthError.
        WhoAmI stale = new WhoAmI(whoAmI.getId(), "expired");
        assertTrue(changePassword(stale, "secret1", "secret2") instanceof AuthError);

        ChangePasswordResponse changed = (ChangePasswordResponse) changePassword(whoAmI, "secret1", "secret2");
        // A successful change returns a new identity whose token differs from the old one, and the
        // new password works for login.
        assertNotEquals(whoAmI.getAuthToken(), changed.getNewIdentity().getAuthToken());
        assertTrue(login("bo@example.com", "secret2") instanceof LoginResponse);
    }

    @Test
    public void serverFailureBecomesTExceptionWithItsUuidAndUnknownPathsAnAPIError() {
        // A handler that throws makes the server fail; the client gets a TException with a
        // non-empty UUID.
        server.backend.on("boom", request -> { throw new IllegalStateException("broken"); });
        assertTrue(post("boom") instanceof TException);
        assertFalse(((TException) result.get()).getUuid().isEmpty());
        Object unknown = post("no/such/endpoint");
        // The class is compared exactly, so an unknown path must give a plain APIError and not a
        // subclass.
        assertEquals(APIError.class, unknown.getClass());
    }

    private Object changePassword(WhoAmI whoAmI, String current, String next) {
        result.set(null);
        new ChangePasswordRequest(whoAmI, 1L, current, next, null, this::answer, this::answer).send();
        BackendRule.waitFor(() -> result.get() != null);
        return result.get();
    }

    private Object post(String path) {
        result.set(null);
        // An empty anonymous subclass lets the test send to any path and read the result as a raw
        // Object.
        new via.rider.frontend.request.RiderBaseRequest<Object>(path, Object.class, this::answer, this::answer) {
        }.send();
        BackendRule.waitFor(() -> result.get() != null);
        return result.get();
    }
}

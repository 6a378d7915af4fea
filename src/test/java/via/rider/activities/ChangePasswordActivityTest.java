/*
 * Two password-change tests against the backend that BackendRule serves. The first sends a
 * forgot-password request, logs in with the temporary password read from the outbox, stores that
 * session, and replaces the password through the change screen opened from home. The second tries
 * the change with no active network, dismisses the resulting dialog, restores the network and
 * submits again. Both read the outcome from the latest dialog that ShadowDialog tracks.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Riders;
import bubble.dan.R;
import via.rider.activities.support.SupportScreens;
import via.rider.frontend.request.ForgotPasswordRequest;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.LoginResponse;
import via.rider.managers.SessionManager;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Rule public BackendRule server = new BackendRule();

    @Test
    public void theTemporaryPasswordIsReplacedAndTheRiderGoesHome() {
        Riders.Rider ann = server.backend.riders.create("ann@example.com", "secret1", "Ann", "Lee", "+15550001111");
        // A one-slot array lets the lambdas record either the reply or the error; each wait below
        // ends once the slot is filled.
        Object[] answer = {null};
        // The temporary password is delivered to the rider's phone number, so the test reads it
        // from the outbox under that number.
        new ForgotPasswordRequest("ann@example.com", r -> answer[0] = r, e -> answer[0] = e).send();
        BackendRule.waitFor(() -> answer[0] != null);
        String temporary = server.backend.riders.outbox.get("+15550001111");
        // Cleared before reuse, because otherwise the next wait would end immediately on the
        // earlier answer.
        answer[0] = null;
        new LoginRequest("ann@example.com", temporary, "device", "1", null, r -> answer[0] = r, e -> answer[0] = e).send();
        BackendRule.waitFor(() -> answer[0] != null);
        // Stores the id and token the way the app does after a login; the cast assumes the login
        // succeeded, and an error object would fail here with a ClassCastException.
        SessionManager.getInstance().saveCredentials(ann.id, ((LoginResponse) answer[0]).getWhoAmI().getAuthToken());

        // after a login with the temporary password, the launcher opens the map and the password change
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", true)).setup().get();
        // Built from the intent that the home screen started, so the change screen receives
        // whatever extras home passed to it.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, Device.started(home, ChangePasswordActivity.class)).setup().get();
        Device.type(change, R.id.etCurrentPassword, temporary);
        Device.type(change, R.id.etNewPassword, "brand-new1");
        // tvNext submits the change; the reply arrives asynchronously, which is why the test waits
        // for a dialog.
        change.findViewById(R.id.tvNext).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Your password was changed.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the click on the dialog button is processed before the next checks
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        Device.started(change, HomeActivity.class);
        assertTrue(change.isFinishing());
        // The stored session still belongs to the same rider id after the password has changed.
        assertEquals(ann.id, SessionManager.getInstance().getCredentials().get().getId());
    }

    @Test
    public void aChangeTriedOfflineCanBeSentOnceTheDeviceIsBackOnline() {
        SupportScreens.signIn(server.backend, "Ann");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With a null active network the app sees the device as offline; the original info is kept
        // so it can be restored later.
        shadowOf(network).setActiveNetworkInfo(null);

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        Device.type(change, R.id.etCurrentPassword, "secret1");
        Device.type(change, R.id.etNewPassword, "brand-new1");
        change.findViewById(R.id.tvNext).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Network restored; the same screen is reused for the second attempt.
        shadowOf(network).setActiveNetworkInfo(online);
        Device.tap(change, change.findViewById(R.id.tvNext));
        // dialogText waits for a showing dialog, which covers the asynchronous reply.
        assertEquals("Your password was changed.", AccountScreens.dialogText());
    }
}

/*
 * Drives the forgot-password screen against the test backend. For a rider with a phone number, a
 * temporary password goes out by text and the screen finishes with a result flag. An unknown email
 * shows an error and keeps the screen open. Both cases read the message of the dialog the screen
 * shows.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bubble.dan.R;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    @Rule public BackendRule server = new BackendRule();

    /**
     * Opens the screen, types the email, taps the toolbar button and blocks until a dialog is
     * showing, since the backend reply arrives asynchronously; callers then read that dialog.
     */
    private ForgotPasswordActivity send(String email) {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        activity.findViewById(R.id.toolbar_button).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * Reads the message view of the latest dialog, so send must already have waited for one.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sendsATemporaryPasswordByTextMessage() throws Exception {
        server.backend.riders.create("ann@example.com", "secret1", "Ann", "Lee", "+15550001111");
        ForgotPasswordActivity activity = send("ann@example.com");

        assertEquals("We sent a temporary password to your phone.", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's posted work run so finish and the result have happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(ForgotPasswordActivity.EXTRA_SMS_SENT, false));
        // The backend records outgoing texts by phone number, so an entry for the rider's number
        // proves a message was sent.
        assertNotNull(server.backend.riders.outbox.get("+15550001111"));
    }

    @Test
    public void anUnknownEmailIsAnError() {
        ForgotPasswordActivity activity = send("nobody@example.com");
        assertEquals("No account with this email was found.", dialogText());
        // The error leaves the screen open.
        assertEquals(false, activity.isFinishing());
    }
}

/*
 * Tests the ride details screen's support flows. Reporting an issue lists the ride's support
 * actions, and running one opens an action screen for a result. When those actions cannot be
 * loaded, the issue goes out as an email intent, and a denied call permission makes the driver
 * call fall back to the dialer. Each test opens the same ride through the history list via
 * openRide, which keeps it in the ride field for later checks on the backend record.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.support.SupportScreens.click;
import static via.rider.activities.support.SupportScreens.signIn;
import static via.rider.activities.support.SupportScreens.waitForText;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Riders;
import backend.Support;
import bubble.dan.R;
import via.rider.activities.support.SupportActionActivity;
import via.rider.testing.BackendRule;
import via.rider.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private Support.PastRide ride;

    private HistoryDetailsActivity openRide() {
        Riders.Rider rider = signIn(server.backend, "Ann");
        // This phone number is what the dial intent in the last test must carry.
        ride = server.backend.support.addRide(rider, 1_700_000_000_000L, "1 Main St", "5 Oak Ave", 1250);
        ride.driverPhone = "+15550002222";
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        click(history, "-$12.50");
        Intent opened = shadowOf(history).getNextStartedActivity();
        // Clears the shared queue of started intents, so later peeks on the details screen see
        // only what it starts.
        shadowOf(history.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(HistoryDetailsActivity.class, opened).setup().get();
    }

    @Test
    public void reportingAnIssueOffersTheRidesActionsAndAnExecutedActionMarksTheRide() {
        HistoryDetailsActivity details = openRide();
        click(details, "Report an issue");
        // The actions load from the backend, so the test waits for two of them to appear before
        // choosing one.
        waitForText(details, "I lost an item");
        waitForText(details, "Something else about this ride");
        click(details, "Review my fare");

        // The chosen action's screen is started for a result after an asynchronous step, so the
        // test waits for that start.
        BackendRule.waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadowOf(details).getNextStartedActivityForResult();
        SupportActionActivity action = Robolectric.buildActivity(SupportActionActivity.class, forResult.intent).setup().get();
        waitForText(action, "We'll review the fare of this ride");
        click(action, "Request review");
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(action.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
        // Robolectric does not pass a result between separately built activities, so the action's
        // result intent is handed to the details screen by hand.
        shadowOf(details).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(action).getResultIntent());
        // After the result, the ride shows as under review and the issue button is hidden; the
        // backend's fare review refunded the full 1250 cents.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ivHistoryDetailsReviewingNoShowLogo).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tvHistoryDetailsIssueButton).getVisibility());
        assertEquals(1250, ride.refundedCents);
    }

    @Test
    public void whenTheRidesActionsCannotBeLoadedTheIssueGoesToSupportByEmail() {
        HistoryDetailsActivity details = openRide();
        // Emptying the backend's rides makes loading the ride's actions fail, which sends the
        // report down the email path.
        server.backend.support.rides.clear();
        click(details, "Report an issue");

        BackendRule.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent email = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@rider.example", email.getDataString());
        // The subject carries the ride's id and the body includes the ride's city.
        assertEquals("About my ride " + ride.id, email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("City: Springfield"));
    }

    @Test
    public void askingToCallTheDriverDialsWhenTheCallPermissionIsDenied() {
        HistoryDetailsActivity details = openRide();
        click(details, "Report an issue");
        click(details, "I lost an item");
        BackendRule.waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        SupportActionActivity action = Robolectric.buildActivity(SupportActionActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        click(action, "Call driver");
        // No system permission dialog runs here, so the denied result is delivered by calling the
        // callback directly; dialing needs no permission, so the screen starts ACTION_DIAL with
        // the driver's number.
        action.onRequestPermissionsResult(4, PermissionHelper.CALL_PHONE_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        Intent dial = shadowOf(action).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550002222", dial.getDataString());
    }
}

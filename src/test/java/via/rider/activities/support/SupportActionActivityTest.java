/*
 * Opens support actions from the support centre and checks what each kind does: a server action
 * that confirms by dialog and reports back, a web action that opens a help page, and an email
 * action that opens a mail intent. openAction signs in and opens the centre once per test, clicks
 * a row by its title, and builds the action screen from the intent the centre started for a
 * result, keeping that request so a result can be delivered back to the centre.
 */
package via.rider.activities.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.support.SupportScreens.click;
import static via.rider.activities.support.SupportScreens.findText;
import static via.rider.activities.support.SupportScreens.openSupportCenter;
import static via.rider.activities.support.SupportScreens.signIn;
import static via.rider.activities.support.SupportScreens.waitForText;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class SupportActionActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Kept across calls to openAction so a second action in the same test opens from the same
     * centre.
     */
    private SupportCenterActivity center;
    /**
     * The last request the centre made for a result, needed to deliver the action's result back to
     * it.
     */
    private ShadowActivity.IntentForResult opened;

    private SupportActionActivity openAction(String title) throws Exception {
        if (center == null) {
            signIn(server.backend, "Ann");
            center = openSupportCenter(server.backend);
        }
        // Clears earlier started activities so the next one read is the one this click starts.
        shadowOf(center.getApplication()).clearNextStartedActivities();
        click(center, title);
        // The click starts the action asynchronously, so the test polls until a request for a
        // result appears.
        BackendRule.waitFor(() -> shadowOf(center).peekNextStartedActivityForResult() != null);
        opened = shadowOf(center).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SupportActionActivity.class, opened.intent).setup().get();
    }

    @Test
    public void aServerActionRunsAndItsResultRefreshesTheSupportCentre() throws Exception {
        SupportActionActivity action = openAction("Email me my receipts");
        waitForText(action, "We'll email the receipts of all your rides");
        click(action, "Send receipts");
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation message must name the rider's email address.
        assertTrue(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("ann@example.com"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the activity can finish after the dialog closes.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(action.isFinishing());
        // Delivers the action's result to the centre, which must then refresh its list so the used
        // action's row disappears while other rows stay.
        shadowOf(center).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(action).getResultIntent());
        BackendRule.waitFor(() -> findText(center.getWindow().getDecorView(), "Email me my receipts") == null);
        waitForText(center, "Browse help articles");
    }

    @Test
    public void webAndEmailActionsOpenThePageOrAMailToSupport() throws Exception {
        SupportActionActivity web = openAction("Browse help articles");
        click(web, "Open help centre");
        Intent page = shadowOf(web).getNextStartedActivity();
        // The web action opens the support-centre web view with the help URL as the page to load.
        assertEquals("via.rider.activities.support.SupportCenterWebViewActivity", page.getComponent().getClassName());
        assertEquals("https://help.rider.example/", page.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD"));

        SupportActionActivity email = openAction("Send us feedback");
        click(email, "Write to us");
        Intent mail = shadowOf(email).getNextStartedActivity();
        // The email action's intent carries a mailto URI for the support address.
        assertEquals("mailto:support@rider.example", mail.getDataString());
    }
}

package via.rider.activities.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.support.SupportScreens.click;
import static via.rider.activities.support.SupportScreens.findText;
import static via.rider.activities.support.SupportScreens.openSupportCenter;
import static via.rider.activities.support.SupportScreens.signIn;
import static via.rider.activities.support.SupportScreens.waitForText;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import bubble.dan.R;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class SupportCenterActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void theSupportCentreListsActionsContactsAndLegalLinksAndCallsSupportOnceAllowed() throws Exception {
        signIn(server.backend, "Ann");
        SupportCenterActivity center = openSupportCenter(server.backend);
        waitForText(center, "Email me my receipts");
        View root = center.getWindow().getDecorView();
        // Each expected row is checked by its text anywhere in the window, with the row text as
        // the failure message.
        for (String row : new String[]{"Browse help articles", "Send us feedback", "Call us", "Email us", "Legal", "How can we help?"}) {
            assertTrue(row, findText(root, row) != null);
        }
        assertEquals("Version 1.0 (1)", ((TextView) center.findViewById(R.id.about_version)).getText().toString());
        assertTrue(((TextView) center.findViewById(R.id.tvCopyright)).getText().toString().contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        // The social icon may appear after setup, so the test waits for the view before clicking
        // it.
        BackendRule.waitFor(() -> center.findViewById(R.id.ivFollowFacebook) != null);
        center.findViewById(R.id.ivFollowFacebook).performClick();
        assertEquals("https://facebook.example/rider", shadowOf(center).getNextStartedActivity().getDataString());

        click(center, "Call us");
        // Tapping "Call us" first requests a permission with request code 4; the test replays the
        // grant with that code because Robolectric does not answer permission requests by itself.
        assertEquals(4, shadowOf(center).getLastRequestedPermission().requestCode);
        center.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("+15550009999"));
        // Confirming the dialog and idling the main looper lets the call intent be started for the
        // support number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550009999", call.getDataString());
    }

    @Test
    public void emailOffersTheOptionsOfTheRidersSubServicesAndLegalLinksOpenTheirPage() throws Exception {
        signIn(server.backend, "Ann");
        SupportCenterActivity center = openSupportCenter(server.backend);
        click(center, "Email us");
        waitForText(center, "General: help@rider.example");
        // No "taxi" option is offered, while "vans" is; clicking it must start a mailto intent for
        // that address.
        assertNull(findText(center.getWindow().getDecorView(), "taxi: taxi@rider.example"));
        click(center, "vans: vans@rider.example");
        Intent email = shadowOf(center).getNextStartedActivity();
        assertEquals("mailto:vans@rider.example", email.getDataString());
        // After an address is picked, the contact bottom sheet is hidden.
        assertEquals(View.GONE, center.findViewById(R.id.bottomContactSupportSheetContainer).getVisibility());

        click(center, "Legal");
        // "Terms of use" appears after "Legal" is opened, and it starts the generic web view with
        // the terms URL.
        click(center, "Terms of use");
        Intent page = shadowOf(center).getNextStartedActivity();
        assertEquals("via.rider.activities.GenericWebViewActivity", page.getComponent().getClassName());
        assertEquals("https://rider.example/terms", page.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD"));
    }
}

/*
 * Exercises the refer-friends share flow of the support center against a BackendRule: a signed-in
 * rider opens the share dialog, picks a channel, and the test inspects the intent the app starts.
 * It also checks that the entry is hidden when the saved rider configuration's menu offers no
 * sharing, and that a second share reuses the configuration already fetched instead of asking the
 * backend again.
 */
package via.rider.util.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.support.SupportScreens.openSupportCenter;
import static via.rider.activities.support.SupportScreens.signIn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Riders;
import bubble.dan.R;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ShareOptionsTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Remembers the latest dialog before the click and waits for a newer one holding the SMS
     * button, so a dialog left over from an earlier share can't satisfy the wait.
     */
    private Dialog openShare(SupportCenterActivity center) {
        Dialog before = ShadowDialog.getLatestDialog();
        center.findViewById(R.id.ivGoToReferFriends).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.ivShareSMS) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void referFriendsSharesTheRidersReferralMessageByTheChosenChannel() throws Exception {
        // The message checked below is expected to contain ANN followed by this rider's id.
        Riders.Rider rider = signIn(server.backend, "Ann");
        SupportCenterActivity center = openSupportCenter(server.backend);
        assertEquals(View.VISIBLE, center.findViewById(R.id.ivGoToReferFriends).getVisibility());
        // Clears activities started while opening the center, so the next started activity read
        // below is the share intent.
        shadowOf(center.getApplication()).clearNextStartedActivities();

        openShare(center).findViewById(R.id.ivShareSMS).performClick();
        Intent sms = shadowOf(center).getNextStartedActivity();
        // The SMS intent has no recipient, only the smsto scheme, and the message travels in the
        // sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("ANN" + rider.id));
    }

    @Test
    public void referFriendsStaysHiddenWhenTheRidersMenuDoesNotOfferSharing() throws Exception {
        signIn(server.backend, "Ann");
        Context app = openSupportCenter(server.backend).getApplicationContext();
        RiderConfigurationRepository configuration = RiderConfigurationRepository.getInstance(app);
        // Round-trips the stored configuration through a JSON tree; putObject replaces any
        // existing menuMetadata with a menu whose only item is help_center, and the result is
        // saved back.
        ObjectNode json = BaseRequest.MAPPER.valueToTree(configuration.getRiderConfiguration());
        json.putObject("menuMetadata").putArray("items").addObject().put("type", "help_center");
        configuration.save(BaseRequest.MAPPER.treeToValue(json, GetRiderConfigurationResponse.class));
        // A fresh activity is built so that it reads the configuration just saved.
        SupportCenterActivity center = Robolectric.buildActivity(SupportCenterActivity.class, SupportCenterActivity.createIntent(app, "side_menu")).setup().get();
        assertEquals(View.GONE, center.findViewById(R.id.ivGoToReferFriends).getVisibility());
    }

    @Test
    public void theCachedConfigurationServesTheNextShareAndWhatsappGetsTheWholeMessage() throws Exception {
        Riders.Rider rider = signIn(server.backend, "Ann");
        SupportCenterActivity center = openSupportCenter(server.backend);
        // The first opening fetches the configuration; the dialog is closed right away.
        openShare(center).dismiss();
        // With the backend's share channels cleared, the second dialog can still offer WhatsApp
        // only if the configuration from the first opening is reused.
        server.backend.support.shareChannels.clear();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers a package named com.whatsapp with the shadow package manager, so it counts as
        // installed on the device.
        shadowOf(center.getPackageManager()).installPackage(whatsapp);
        shadowOf(center.getApplication()).clearNextStartedActivities();

        View button = openShare(center).findViewById(R.id.ivShareWhatsapp);
        assertNotNull(button);
        button.performClick();
        // The started intent's data is a whatsapp URI carrying the message in its text parameter.
        Uri sent = shadowOf(center).getNextStartedActivity().getData();
        assertEquals("whatsapp", sent.getScheme());
        // The greedy pattern strips everything up to the last colon and space, which leaves the
        // invite link with the rider's code and city 1.
        assertEquals("https://ride.example.com/invite?code=ANN" + rider.id + "&city=1",
                sent.getQueryParameter("text").replaceAll(".*: ", ""));
    }
}

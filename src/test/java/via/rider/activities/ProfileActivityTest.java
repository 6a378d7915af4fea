package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.support.SupportScreens.click;
import static via.rider.activities.support.SupportScreens.waitForText;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.RiderBackend;
import backend.Riders;
import bubble.dan.R;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.managers.SessionManager;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private ProfileActivity open() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        BackendRule.waitFor(() -> profile.findViewById(R.id.profile_form).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void theAccountShowsNamePhoneEmailPaymentMethodAndProfiles() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Kim");
        server.backend.accounts.addPersona(rider, "SELF_BUSINESS", "kim@work.example", null);
        ProfileActivity profile = open();
        assertEquals("Kim Lee", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals("+15550001111", ((TextView) profile.findViewById(R.id.cell_phone)).getText().toString());
        assertEquals("kim@example.com", ((TextView) profile.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("4242", ((TextView) profile.findViewById(R.id.tvCardDigits)).getText().toString());
        assertEquals(R.mipmap.us_flag, shadowOf(((android.widget.ImageView) profile.findViewById(R.id.ivCountryCode)).getDrawable()).getCreatedFromResId());
        click(profile, "kim@work.example");
        assertEquals(EditProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        click(profile, "Change password");
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendingTheVerificationEmailAndLoggingOut() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Lou");
        ProfileActivity profile = open();
        profile.findViewById(R.id.btnResendEmail).performClick();
        waitForText(profile, "We sent you a verification email.");
        assertEquals(1, server.backend.accounts.of(rider).verificationEmailsSent);
        assertFalse(profile.findViewById(R.id.btnResendEmail).isEnabled());

        click(profile, "Log out");
        AccountScreens.confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        WhoAmI whoAmI = SessionManager.getInstance().getCredentials().get();
        ObjectNode request = RiderBackend.object();
        request.putObject("whoAmI").put("id", whoAmI.getId()).put("authToken", whoAmI.getAuthToken());
        BackendRule.waitFor(() -> {
            try {
                server.backend.riders.authenticate(request);
                return false;
            } catch (RiderBackend.Fault sessionEnded) {
                return true;
            }
        });
    }
}

/*
 * Robolectric tests of the account screen, ProfileActivity, checked against the in-process
 * backend. Each test signs a rider in with a card ending 4242, opens the screen and waits until
 * its form is visible. It then checks the fields shown, the screens the account screen starts, or
 * backend state such as the verification-email count, the session and the personas. The last test
 * pauses the account screen, hands it the payment screen's result by hand, and only then resumes
 * it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.support.SupportScreens.click;
import static via.rider.activities.support.SupportScreens.waitForText;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Accounts;
import backend.RiderBackend;
import backend.Riders;
import bubble.dan.R;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.managers.SessionManager;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * The form becomes visible only after the account has loaded, so every test reads fields after
     * this wait.
     */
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
        // The country icon is checked by the resource it was created from.
        assertEquals(R.mipmap.us_flag, shadowOf(((android.widget.ImageView) profile.findViewById(R.id.ivCountryCode)).getDrawable()).getCreatedFromResId());
        click(profile, "kim@work.example");
        assertEquals(EditProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity removes each intent it returns, so this check sees only the
        // screen that Change password opened.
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
        // After one resend the button stays disabled.
        assertFalse(profile.findViewById(R.id.btnResendEmail).isEnabled());

        click(profile, "Log out");
        AccountScreens.confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        // The session's id and token are read after logout and sent to the backend's authenticate;
        // the poll ends only when that call throws Fault, that is, once the backend no longer
        // accepts the session.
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

    @Test
    public void aBusinessProfileSetUpForTheRiderIsAddedWithAPaymentMethodAndSwitchedTo() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Sam");
        server.backend.accounts.of(rider).newPersonas.put("sam@corp.example", "CORPORATE_BUSINESS");
        // The controller is kept so the account screen can be paused while the next screen is in
        // front and restarted afterwards.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        click(profile, "sam@corp.example");
        Intent newProfile = Device.started(profile, ChangePaymentMethodActivity.class);
        // Pausing and stopping the account screen puts it in the background while the payment
        // screen is shown.
        controller.pause().stop();
        ChangePaymentMethodActivity screen = Robolectric.buildActivity(ChangePaymentMethodActivity.class, newProfile).setup().get();
        ((View) waitForText(screen, "Card •••• 4242").getParent()).findViewById(R.id.rbDefault).performClick();
        // Picks the 4242 card for the new profile and creates it; the screen finishes once the
        // backend answers.
        screen.findViewById(R.id.btnCreate).performClick();
        BackendRule.waitFor(screen::isFinishing);
        // The result is delivered before restart and resume, so the account screen handles it on
        // its way back to the front and shows the message checked below.
        shadowOf(profile).receiveResult(newProfile, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        controller.restart().resume();
        assertEquals("Rides booked under it are paid with its payment method.", AccountScreens.dialogText());
        // The added profile follows the personal one at index 1, becomes the current persona in
        // the background, and leaves no pending profile behind.
        Accounts.Persona added = server.backend.accounts.of(rider).personas.get(1);
        assertEquals("sam@corp.example", added.email);
        BackendRule.waitFor(() -> server.backend.accounts.of(rider).currentPersonaId == added.id);
        assertTrue(server.backend.accounts.of(rider).newPersonas.isEmpty());
    }
}

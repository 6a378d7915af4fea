/*
 * Drives the sign-up screen end to end against the fake backend that BackendRule provides, with
 * the device placed in New York before each test. Each test fills the same form through submit,
 * then follows the intents each screen starts into the next one (verification code, card entry,
 * map) and checks what reached the backend or the session. Other tests cover the dialogs that stop
 * or confirm a submission: an email already in use, a likely mistyped address, a password that is
 * too short, and a required agreement, including whether its tick survives the screen being
 * recreated.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.support.SupportScreens.waitForText;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Payments;
import backend.Riders;
import bubble.dan.R;
import via.rider.managers.SessionManager;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    @Rule public BackendRule server = new BackendRule();

    @Before
    public void inNewYork() {
        Device.placeAt(40.75, -73.99);
    }

    /**
     * Builds and sets up a fresh sign-up screen and submits it with the given email and a fixed
     * password "secret12" that is long enough to pass the length check.
     */
    private SignUpActivity submit(String email) {
        return submit(Robolectric.buildActivity(SignUpActivity.class).setup().get(), email, "secret12");
    }

    /**
     * Fills every form field and presses the toolbar button; the phone is typed without a country
     * code, and the tests later expect it as "+12125550123". Returns the same activity so callers
     * can follow the intent it starts.
     */
    private SignUpActivity submit(SignUpActivity signUp, String email, String password) {
        Device.type(signUp, R.id.first_name, "Ann");
        Device.type(signUp, R.id.last_name, "Lee");
        Device.type(signUp, R.id.cell_phone, "2125550123");
        Device.type(signUp, R.id.etEmail, email);
        Device.type(signUp, R.id.etPassword, password);
        signUp.findViewById(R.id.toolbar_button).performClick();
        return signUp;
    }

    @Test
    public void signsUpWithTheCodeSentToThePhoneAndOpensTheMap() {
        // The verification screen is built from the intent sign-up started, so it receives
        // whatever extras sign-up passed on, such as the phone shown in the subtitle.
        Intent verification = Device.started(submit("ann@example.com"), EnterVerificationCodeActivity.class);
        EnterVerificationCodeActivity code = Robolectric.buildActivity(EnterVerificationCodeActivity.class, verification).setup().get();
        assertEquals("Enter the code we sent to +12125550123", ((TextView) code.findViewById(R.id.tvScreenSubTitle)).getText().toString());

        // The backend records each code it sends in outbox under the phone number, and typing that
        // code is the only action the test takes to finish verification.
        Device.type(code, R.id.inputCodeView, server.backend.riders.outbox.get("+12125550123"));

        Intent map = Device.started(code, MapActivityNew.class);
        assertEquals("Welcome, Ann!", map.getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
        Riders.Rider rider = server.backend.riders.find("ann@example.com");
        assertEquals("+12125550123", rider.phone);
        // The new rider's id must match the id in the stored session credentials, which shows the
        // sign-up also logged the rider in.
        assertEquals(rider.id, SessionManager.getInstance().getCredentials().get().getId());
    }

    @Test
    public void whereTheCityAsksForACardTheAccountIsCreatedWithTheApprovedCardAsItsDefault() {
        // With billingRequired set, verification leads to the card screen instead of straight to
        // the map.
        server.backend.riders.billingRequired = true;
        Intent verification = Device.started(submit("bo@example.com"), EnterVerificationCodeActivity.class);
        EnterVerificationCodeActivity code = Robolectric.buildActivity(EnterVerificationCodeActivity.class, verification).setup().get();
        Device.type(code, R.id.inputCodeView, server.backend.riders.outbox.get("+12125550123"));
        AddPaymentMethodActivity card = Robolectric.buildActivity(AddPaymentMethodActivity.class,
                Device.started(code, AddPaymentMethodActivity.class)).setup().get();
        Device.type(card, R.id.etCardNumber, "4111 1111 1111 1111");
        Device.type(card, R.id.etExpiry, "03/27");
        Device.type(card, R.id.etCvv, "123");
        Device.type(card, R.id.etPostalCode, "10001");
        // Set before the click so the static nonce is in place when the card form is submitted.
        BraintreeFragment.approvedNonce = "fake-valid-nonce";
        card.findViewById(R.id.toolbar_button).performClick();

        Device.started(card, MapActivityNew.class);
        // The first saved method of the new rider must be the card just typed (last four "1111")
        // and must be marked as default.
        Payments.Method method = server.backend.payments.methods(server.backend.riders.find("bo@example.com")).get(0);
        assertEquals("1111", method.lastFour);
        assertTrue(method.isDefault);
    }

    @Test
    public void anEmailWithAnAccountCannotSignUpAgain() {
        // Creating the account beforehand makes the same email a duplicate on submit.
        server.backend.riders.create("ann@example.com", "secret1", "Ann", "Lee", "+15550001111");
        submit("ann@example.com");
        // The error arrives in a dialog, so the test polls until one exists before reading its
        // message view.
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("An account with this email already exists. Please log in.", message.getText().toString());
    }

    @Test
    public void aMistypedEmailIsConfirmedBeforeSigningUp() {
        // "gmial.com" prompts a confirmation dialog; pressing its positive button must still
        // continue to verification and send a code to the phone.
        SignUpActivity signUp = submit("ann@gmial.com");
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Device.started(signUp, EnterVerificationCodeActivity.class));
        assertTrue(server.backend.riders.outbox.containsKey("+12125550123"));
    }

    @Test
    public void aRequiredAgreementIsTickedAndSignUpGoesOn() {
        // Adds one required agreement with id "terms" to the rider configuration before any screen
        // loads it.
        server.backend.riders.riderConfiguration.putObject("signUpConfigurations").putArray("agreements").addObject()
                .put("id", "terms").put("text", "I accept the terms").put("required", true);
        // Runs the home screen until it hands off to login, the path the app takes toward sign-up,
        // before the sign-up screen is built with the agreement configured.
        Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // waitForText returns the view showing the agreement text; clicking it ticks the box,
        // without which a required agreement would stop the submission.
        waitForText(signUp, "I accept the terms").performClick();
        assertNotNull(Device.started(submit(signUp, "ann@example.com", "secret12"), EnterVerificationCodeActivity.class));
    }

    @Test
    public void aTickedAgreementStaysTickedWhenTheScreenIsRecreated() {
        server.backend.riders.riderConfiguration.putObject("signUpConfigurations").putArray("agreements").addObject()
                .put("id", "terms").put("text", "I accept the terms").put("required", true);
        Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class);
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        waitForText(signUp.get(), "I accept the terms").performClick();
        // Recreating through the controller destroys and rebuilds the activity, so signUp.get()
        // now returns the new instance, and the tick must have been carried over.
        signUp.recreate();
        assertTrue(((CheckBox) waitForText(signUp.get(), "I accept the terms")).isChecked());
    }

    @Test
    public void aPasswordShorterThanAChangeAllowsIsRefused() {
        submit(Robolectric.buildActivity(SignUpActivity.class).setup().get(), "ann@example.com", "abc");
        // "abc" has three characters, below the six the message states, so a dialog appears and
        // the empty outbox shows no code was sent.
        assertEquals("The password must have at least 6 characters.", AccountScreens.dialogText());
        assertTrue(server.backend.riders.outbox.isEmpty());
    }
}

/*
 * Robolectric tests of phone-number login, run against the in-process backend that BackendRule
 * provides. Setup places the device, sets the backend's sign-up type to "otp", and checks that the
 * home screen moves on to the phone screen. enterCode carries each test from the phone screen to
 * the code screen and types the code the backend put in its outbox for that number. A known number
 * must end on the map with that rider's session and account loaded. An unknown number must end on
 * the sign-up screen with the number carried over.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Riders;
import bubble.dan.R;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.managers.SessionManager;
import via.rider.model.PhoneVerificationFlow;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest {
    @Rule public BackendRule server = new BackendRule();

    @Before
    public void ridersSignUpByCode() {
        Device.placeAt(40.75, -73.99);
        // The sign-up type is set before HomeActivity is built, because the next line expects the
        // home screen to start the phone screen.
        server.backend.riders.riderConfiguration.putObject("signUpConfigurations").put("signUpType", "otp");
        Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginPhoneActivity.class);
    }

    /** The code screen, after the phone screen sent the code; the code typed in. */
    private EnterVerificationCodeActivity enterCode(String phone, String e164) {
        // The caller passes the national digits to type and the E.164 form separately, because the
        // backend's outbox is keyed by the E.164 number; for example, typing 2125550123 sends a
        // code that is read back under +12125550123.
        LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        Device.type(login, R.id.cell_phone, phone);
        login.findViewById(R.id.toolbar_button).performClick();
        Intent verification = Device.started(login, EnterVerificationCodeActivity.class);
        // The verification intent must name the phone-number screen as the flow that led to it.
        assertEquals(PhoneVerificationFlow.PHONE_NUMBER_SCREEN,
                verification.getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW"));
        EnterVerificationCodeActivity code = Robolectric.buildActivity(EnterVerificationCodeActivity.class, verification).setup().get();
        Device.type(code, R.id.inputCodeView, server.backend.riders.outbox.get(e164));
        return code;
    }

    @Test
    public void theCodeOfARidersPhoneLogsTheRiderInAndTheMapLoadsTheAccount() {
        Riders.Rider ann = server.backend.riders.create("ann@example.com", "secret1", "Ann", "Lee", "+12125550123");
        Intent map = Device.started(enterCode("2125550123", "+12125550123"), MapActivityNew.class);
        // Login is proven by the session holding the created rider's id, before any map screen is
        // built.
        assertEquals(ann.id, SessionManager.getInstance().getCredentials().get().getId());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapActivityNew> screen = Robolectric.buildActivity(MapActivityNew.class, map).setup();
        // The account cache is filled in the background after the map screen starts; reading it
        // before it is non-null would throw on the next line.
        BackendRule.waitFor(() -> AccountCacheHolder.getInstance().getAccountCache().getValue() != null);
        assertEquals("Ann", AccountCacheHolder.getInstance().getAccountCache().getValue().getRiderAccount().getRiderProfile().getName().getFirstName());
        // Runs the map screen through the rest of its lifecycle so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void aNewNumberGoesOnToSignUpWithIt() {
        Intent signUp = Device.started(enterCode("2125550199", "+12125550199"), SignUpActivity.class);
        PhoneDetails phone = (PhoneDetails) signUp.getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        assertEquals("+12125550199", phone.getE164Format());
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        // The sign-up form shows the carried number in national format, so +12125550199 appears as
        // (212) 555-0199.
        assertEquals("(212) 555-0199", ((TextView) screen.findViewById(R.id.cell_phone)).getText().toString());
    }
}

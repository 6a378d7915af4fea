/*
 * Tests the email login screen against the test backend and follows successful logins onward. A
 * good password starts the home screen and saves the rider's credentials. From there the map loads
 * the rider's name, profile and cards, and outside a service area it explains why no ride is
 * possible. A wrong password or an empty login reply shows a dialog and lets the rider submit
 * again, while a Google sign-in either logs in an existing rider or starts sign-up.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.RiderBackend;
import backend.Riders;
import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.managers.SessionManager;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.refactoring.components.CustomMapView;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.statemachine.StateMachineProvider;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;
import via.rider.util.AppDataUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule public BackendRule server = new BackendRule();
    /**
     * Created in setUp for each test; tests compare its id with the saved session.
     */
    private Riders.Rider ann;

    @Before
    public void setUp() {
        Device.placeAt(40.75, -73.99);
        ann = server.backend.riders.create("ann@example.com", "secret1", "Ann", "Lee", "+15550001111");
    }

    /**
     * Passes google as the fifth createIntent argument; the Google flow opens with true before
     * tapping the Google button.
     */
    private LoginActivity open(boolean google) {
        Intent intent = LoginActivity.createIntent(RuntimeEnvironment.getApplication(), LoginScreenEntryPoint.WelcomeScreen, true, false, google, false);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Types Ann's email and the given password and submits without waiting; callers wait for the
     * outcome they expect.
     */
    private LoginActivity logIn(String password) {
        LoginActivity login = open(false);
        Device.type(login, R.id.etEmail, "ann@example.com");
        Device.type(login, R.id.etPassword, password);
        login.findViewById(R.id.toolbar_button).performClick();
        return login;
    }

    @Test
    public void logsInWithEmailAndPasswordAndGoesHome() {
        // The started home intent is flagged as coming after a login, and the session now holds
        // Ann's id.
        Intent home = Device.started(logIn("secret1"), HomeActivity.class);
        assertTrue(home.getBooleanExtra(HomeActivity.IS_AFTER_LOGIN_EXTRA, false));
        assertEquals(ann.id, SessionManager.getInstance().getCredentials().get().getId());
    }

    @Test
    public void afterALoginTheMapLoadsTheRidersNameAccountAndCards() {
        // Ann gets one stored card so the payment methods the map loads are not empty.
        server.backend.payments.add(ann, "CREDIT_CARD", "BRAINTREE", "4242");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent home = Device.started(logIn("secret1"), HomeActivity.class);
        // Follows the chain from login to home to map by building each screen from the intent the
        // previous one started.
        Intent map = Device.started(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), MapActivityNew.class);
        ActivityController<MapActivityNew> screen = Robolectric.buildActivity(MapActivityNew.class, map).setup();
        // Payment methods and the menu name load asynchronously, so both are waited for before the
        // menu is used.
        BackendRule.waitFor(() -> !ViaRiderApplication.getInstance().getPaymentStateRepository().getPaymentMethods().isEmpty());
        TextView name = screen.get().findViewById(R.id.tvMenuRiderName);
        BackendRule.waitFor(() -> name.getText().toString().equals("Ann Lee"));
        ViewGroup rows = screen.get().findViewById(R.id.llMenuItems);
        // The first menu row opens the profile, the second the credit card screen.
        rows.getChildAt(0).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, Device.started(screen.get(), ProfileActivity.class)).setup().get();
        BackendRule.waitFor(() -> ((TextView) profile.findViewById(R.id.tvName)).getText().toString().equals("Ann Lee"));
        assertEquals("ann@example.com", ((TextView) profile.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("+15550001111", ((TextView) profile.findViewById(R.id.cell_phone)).getText().toString());
        rows.getChildAt(1).performClick();
        assertNotNull(Device.started(screen.get(), EditCreditCardActivity.class));
        screen.pause().stop().destroy();
    }

    @Test
    public void aRiderOutsideEveryServiceAreaReachesTheMapAndIsToldWhyThereIsNoRideThere() {
        // Replaces setUp's position with one the test treats as outside every service area.
        Device.placeAt(42.3601, -71.0589);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Resets the shared state machine so a state left by an earlier test does not satisfy the
        // wait for SetOriginState.
        StateMachineProvider.getInstance().reset();
        Intent home = Device.started(logIn("secret1"), HomeActivity.class);
        Intent map = Device.started(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), MapActivityNew.class);
        ActivityController<MapActivityNew> screen = Robolectric.buildActivity(MapActivityNew.class, map).setup();
        BackendRule.waitFor(() -> StateMachineProvider.getInstance().getState() instanceof SetOriginState);
        screen.get().findViewById(R.id.btnSetPickup).performClick();
        // Advances the main looper by a second so delayed work after setting the pickup has run
        // before the camera moves.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((CustomMapView) screen.get().findViewById(R.id.customMapView)).getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.3736, -71.1097), 15));
        screen.get().findViewById(R.id.btnSetDropoff).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your pickup is outside the service area.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void aWrongPasswordIsAskedAgain() {
        LoginActivity login = logIn("wrong");
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Wrong email or password.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the error clears the password field, and no credentials were saved.
        assertEquals("", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
        assertTrue(!SessionManager.getInstance().getCredentials().isPresent());
    }

    @Test
    public void anEmptyLoginReplyLetsTheRiderSubmitAgain() {
        // The login endpoint answers with an empty object, which still ends in a dialog; after
        // dismissing it the submit button is clickable again.
        server.backend.on("account/rider/login", request -> RiderBackend.object());
        LoginActivity login = logIn("secret1");
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.toolbar_button).isClickable());
    }

    /**
     * Sets a Google web client key in the rider configuration, fetches app data and waits for the
     * integrations to load before opening the screen. It then taps the Google button and checks
     * the sign-in picker was started for a result. It sets the account the picker returns with the
     * given id token and hands the result back.
     */
    private LoginActivity signInWithGoogle(String idToken) {
        server.backend.riders.riderConfiguration.putObject("integrations").putObject("IDM_GOOGLE").put("webClientKey", "web-client");
        AppDataUtils.fetchAppData(RuntimeEnvironment.getApplication());
        BackendRule.waitFor(() -> RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication()).getRiderConfiguration().getIntegrations() != null);
        LoginActivity login = open(true);
        login.findViewById(R.id.google_sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, picker.intent.getAction());
        GoogleSignIn.setPickedAccount(new GoogleSignInAccount("ann@gmail.com", idToken));
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        return login;
    }

    @Test
    public void aGoogleAccountOfARiderLogsInAndANewOneSignsUp() {
        // The backend maps each id token to an email: token-ann resolves to Ann's existing account
        // and token-bob to an email with no rider.
        server.backend.riders.externalAccounts.put("token-ann", "ann@example.com");
        server.backend.riders.externalAccounts.put("token-bob", "bob@gmail.com");

        Device.started(signInWithGoogle("token-ann"), HomeActivity.class);
        assertEquals(ann.id, SessionManager.getInstance().getCredentials().get().getId());

        // The unknown account starts sign-up, carrying external login details named after the
        // Google integration.
        Intent signUp = Device.started(signInWithGoogle("token-bob"), SignUpActivity.class);
        assertEquals("IDM_GOOGLE", ((ExternalLoginDetails) signUp.getSerializableExtra("external_login_details_extra")).getAccountServiceName());
    }
}

package via.rider.model.viewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.leanplum.Leanplum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import via.rider.activities.ForgotPasswordActivity;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.weblogin.LoginResponse2;
import via.rider.managers.SessionManager;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInViewModelTest {
    // No Leanplum server here: its SDK keeps what it would send (statically) unless in test mode
    @Before
    public void leanplumTestMode() {
        Leanplum.setIsTestModeEnabled(true);
    }

    @After
    public void leanplumLive() {
        Leanplum.setIsTestModeEnabled(false);
    }

    @Test
    public void signsOutThenOpensTheGoogleAccountPickerForTheResult() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        new ViewModelProvider(activity).get(GoogleSignInViewModel.class).startSignIn(activity, "web-client", 17);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
        assertEquals(17, started.requestCode);
    }

    @Test
    public void anExistingRiderOfAnOutsideLoginIsLoggedInHere() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        LoginEmailRepository emails = new LoginEmailRepository(activity);
        assertFalse(emails.isIdmLogin());

        new GoogleSignInViewModel().onExistingUser(activity, new LoginResponse2(new WhoAmI(1042, "token-1")), SessionManager.getInstance(), emails);

        assertEquals("token-1", SessionManager.getInstance().getCredentials().get().getAuthToken());
        assertTrue(emails.isIdmLogin());
        assertNotNull(new UserHelpInfoRepository(activity).getUserHelpInfoById(1042));
    }
}

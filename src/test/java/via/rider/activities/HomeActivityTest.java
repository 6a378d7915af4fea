/*
 * Launches the entry screen three times and checks which screen it starts: the email login by
 * default, the phone login once the rider configuration sets the sign-up type to otp, and the map
 * once credentials are saved.
 */
package via.rider.activities;

import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import via.rider.managers.SessionManager;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule public BackendRule server = new BackendRule();

    @Test
    public void theLauncherOpensTheLoginPageOrTheMapOfASignedInRider() {
        assertNotNull(Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class));

        server.backend.riders.riderConfiguration.putObject("signUpConfigurations").put("signUpType", "otp");
        assertNotNull(Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginPhoneActivity.class));

        // The otp setting is still in place, so saved credentials take precedence over the login
        // choice.
        SessionManager.getInstance().saveCredentials(1042, "token");
        assertNotNull(Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), MapActivityNew.class));
    }
}

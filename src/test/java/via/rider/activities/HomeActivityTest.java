package via.rider.activities;

import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.managers.SessionManager;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;
import via.rider.util.AppDataUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule public BackendRule server = new BackendRule();

    @Test
    public void theLauncherOpensTheLoginPageOrTheMapOfASignedInRider() {
        assertNotNull(Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class));

        server.backend.riders.riderConfiguration.putObject("signUpConfigurations").put("signUpType", "otp");
        AppDataUtils.fetchAppData(RuntimeEnvironment.getApplication());
        BackendRule.waitFor(() -> RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication()).getSignUpConfigurations() != null);
        assertNotNull(Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginPhoneActivity.class));

        SessionManager.getInstance().saveCredentials(1042, "token");
        assertNotNull(Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), MapActivityNew.class));
    }
}

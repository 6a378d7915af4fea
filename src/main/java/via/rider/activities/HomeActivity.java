package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.AppPreferences;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AppDataUtils;
import via.rider.util.login.LoginUtils;

/**
 * The launcher. It fetches the service's configuration. A signed-in rider goes at once to the map (with
 * the extras this screen got; after a login with a temporary password, also to setting a new password);
 * anyone else, once the configuration is in (or could not be), to the login page: the phone login where
 * riders sign up by code ("otp"), else the login screen (or the web login the configuration names).
 */
public class HomeActivity extends BaseActivity2 {
    public static final String IS_AFTER_LOGIN_EXTRA = "via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sessionManager.getCredentials().isPresent()) {
            // The map needs no configuration to open: it is refreshed meanwhile.
            AppDataUtils.fetchAppData(getApplication());
            openNextScreen();
        } else {
            AppDataUtils.fetchAppData(getApplication(), this::openNextScreen);
        }
    }

    private void openNextScreen() {
        if (sessionManager.getCredentials().isPresent()) {
            Intent map = new Intent(this, AppPreferences.getInstance(this).getMapActivityClass());
            if (getIntent().getExtras() != null) {
                map.putExtras(getIntent().getExtras());
            }
            launchActivity(map);
            if (getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false)) {
                launchActivity(new Intent(this, ChangePasswordActivity.class)
                        .putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", true));
            }
        } else if ("otp".equals(ObjectUtils.resolveOrNull(() -> RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType()))) {
            LoginUtils.openPhoneLoginPage(this);
        } else {
            LoginUtils.openLoginPage(this, null, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen);
        }
        if (ConnectivityUtils.isConnected(this) || sessionManager.getCredentials().isPresent()) {
            finish();
        }
    }
}

package via.rider.activities;

import java.util.UUID;

import via.rider.ViaRiderApplication;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ToolbarTitleRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;

/**
 * The base of the rider's secondary screens (history, settings, support...).
 */
public abstract class BaseRiderActivity extends BaseActivity {
    protected final ToolbarTitleRepository toolbarTitleRepository = new ToolbarTitleRepository(ViaRiderApplication.getInstance());
    /** Set while the rider is sent to book a ride from this screen. */
    protected boolean isTryItOutPending;

    public RiderConfigurationRepository getRiderConfiguration() {
        return RiderConfigurationRepository.getInstance(this);
    }

    private static final String ANALYTICS_SESSION_ID = UUID.randomUUID().toString();
    protected final LoginEmailRepository loginEmailRepository = new LoginEmailRepository(ViaRiderApplication.getInstance());
    protected final UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(ViaRiderApplication.getInstance());
    protected final UserPhotoRepository userPhotoRepository = new UserPhotoRepository(ViaRiderApplication.getInstance());
    /** The rider passed the web check this screen opened. */
    protected boolean webVerificationCompleted;

    /** Ties together the requests and analytics events of one run of the app. */
    public String getAnalyticsSessionId() {
        return ANALYTICS_SESSION_ID;
    }

    /** The screen's name in analytics. */
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    /** The screen analytics events report as their source. */
    public String getAnalyticsSource() {
        return getScreenName();
    }

    public void startActivityForResultWithAnimation(android.content.Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }
}

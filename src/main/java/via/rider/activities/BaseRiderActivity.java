package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ToolbarTitleRepository;

/**
 * The base of the rider's secondary screens (history, settings, support...).
 */
public abstract class BaseRiderActivity extends BaseActivity {
    protected final FeatureToggleRepository featureFlags = new FeatureToggleRepository(ViaRiderApplication.getInstance());
    protected final ToolbarTitleRepository toolbarTitleRepository = new ToolbarTitleRepository(ViaRiderApplication.getInstance());
    /** Set while the rider is sent to book a ride from this screen. */
    protected boolean isTryItOutPending;

    public RiderConfigurationRepository getRiderConfiguration() {
        return RiderConfigurationRepository.getInstance(this);
    }
}

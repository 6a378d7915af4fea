/*
 * Holds the app-wide singletons. onCreate publishes the instance for static access, installs the
 * binding component that data-bound layouts receive, loads the seasonal theme, and starts Leanplum
 * when the theme manager reports it active. Repositories are either fields created once with the
 * application or new objects built on each getter call.
 */
package via.rider;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import androidx.databinding.DataBindingUtil;

import com.leanplum.Leanplum;

import org.greenrobot.eventbus.EventBus;

import bubble.dan.R;
import via.rider.binding.adapters.ViaBindingComponent;
import via.rider.repository.PaymentStateRepository;
import via.rider.data.container.RepositoriesContainer;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.managers.AppThemeManager;
import via.rider.managers.SeasonalThemeManager;
import via.rider.managers.SessionManager;
import via.rider.repository.AccountRepository;
import via.rider.repository.CreditRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.VerifiedPhonesRepository;
import via.rider.statemachine.StateMachineProvider;

/**
 * The manifest's application: the app-wide instance the rest of the code reaches statically.
 */
public class ViaRiderApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before the application is created.
     */
    private static ViaRiderApplication instance;
    /**
     * A private bus, separate from EventBus.getDefault, so posters and subscribers must both reach
     * it through getEventBus.
     */
    private final EventBus eventBus = new EventBus();

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public Resources getAppResources() {
        return getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Installed before any screen inflates a layout, so bindings built without an explicit
        // component get a ViaBindingComponent.
        DataBindingUtil.setDefaultComponent(new ViaBindingComponent());
        SeasonalThemeManager.getInstance().loadThemeConfig(this);
        if (AppThemeManager.Leanplum.isActive()) {
            startLeanplum();
        }
    }

    /** Starts the in-app messaging SDK (the inbox) at the messaging server the settings name, as the rider. */
    public void startLeanplum() {
        // Only the authority part (host and optional port) of the configured server URL is passed
        // as the host.
        Leanplum.setApiConnectionSettings(Uri.parse(getString(R.string.leanplum_server_url)).getAuthority(),
                getString(R.string.leanplum_api_path), false);
        Leanplum.setAppIdForProductionMode(getString(R.string.leanplum_app_id), getString(R.string.leanplum_production_key));
        // Without stored credentials, the SDK starts with no user id.
        WhoAmI rider = SessionManager.getInstance().getCredentials().orElse(null);
        Leanplum.start(this, rider == null ? null : String.valueOf(rider.getId()));
    }

    private final PaymentStateRepository paymentStateRepository = new PaymentStateRepository();

    public PaymentStateRepository getPaymentStateRepository() {
        return paymentStateRepository;
    }

    /**
     * Returns a new repository on each call, unlike the payment state and POI repositories, which
     * live as long as the application.
     */
    public AccountRepository getAccountRepository() {
        return new AccountRepository(this);
    }

    public RepositoriesContainer getRepositoryProvider() {
        return RepositoriesContainer.getInstance();
    }

    private boolean returnedFromLogin;

    /** The rider configuration the service last sent. */
    public RiderConfigurationRepository getConfigurationManager() {
        return RiderConfigurationRepository.getInstance(this);
    }

    public VerifiedPhonesRepository getVerifiedPhonesRepository() {
        return new VerifiedPhonesRepository(this);
    }

    /** The rider left the login screens with back, without logging in. */
    public void setReturnedFromLogin(boolean returnedFromLogin) {
        this.returnedFromLogin = returnedFromLogin;
    }

    private final via.rider.repository.PoiRepository poiRepository = new via.rider.repository.PoiRepository();

    public via.rider.repository.PoiRepository getPoiRepository() {
        return poiRepository;
    }

    /** The map screen starts over: its state machine back to the start. */
    public void resetMapState() {
        StateMachineProvider.getInstance().reset();
    }

    public CreditRepository getCreditRepository() {
        return new CreditRepository(this);
    }
}

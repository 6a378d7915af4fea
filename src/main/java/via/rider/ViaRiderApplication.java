package via.rider;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import org.greenrobot.eventbus.EventBus;

import via.rider.repository.PaymentStateRepository;
import via.rider.data.container.RepositoriesContainer;
import via.rider.repository.AccountRepository;

/**
 * The manifest's application: the app-wide instance the rest of the code reaches statically.
 */
public class ViaRiderApplication extends Application {
    private static ViaRiderApplication instance;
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
    }

    private final PaymentStateRepository paymentStateRepository = new PaymentStateRepository();

    public PaymentStateRepository getPaymentStateRepository() {
        return paymentStateRepository;
    }

    public AccountRepository getAccountRepository() {
        return new AccountRepository(this);
    }

    public RepositoriesContainer getRepositoryProvider() {
        return RepositoriesContainer.getInstance();
    }
}

/*
 * Each method sends one backend request whose callbacks save the result into app-wide stores.
 * Credentials come from SessionManager and the city id from CityRepository, read afresh on every
 * call. fetchAppData stores the configuration, fetchRiderData stores the account and updates
 * payment state from it, and requestServiceAreas only forwards to a ServiceAreasRequest.
 */
package via.rider.util;

import android.app.Application;

import via.rider.ViaRiderApplication;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.GetRiderConfigurationRequest;
import via.rider.frontend.request.ServiceAreasRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.SessionManager;
import via.rider.repository.CityRepository;
import via.rider.repository.RiderConfigurationRepository;

/**
 * Refreshes what the app keeps from the backend: its configuration, the rider's account (and its payment
 * methods), the city's service areas.
 */
public class AppDataUtils {
    private static final ViaLogger logger = ViaLogger.getLogger(AppDataUtils.class);

    /**
     * Null when no city is saved; requests then get a null city id.
     */
    private static Long cityId(Application app) {
        LocationInfo city = new CityRepository(app).getCity();
        return city == null ? null : city.getCityId();
    }

    public static void fetchAppData(Application app) {
        fetchAppData(app, () -> { });
    }

    /** Then runs once the configuration is saved, or once its request failed. */
    public static void fetchAppData(Application app, Runnable then) {
        // Sent even when no one is signed in, with null credentials, unlike fetchRiderData.
        new GetRiderConfigurationRequest(SessionManager.getInstance().getCredentials().orElse(null), cityId(app), new ClientInfo(app), configuration -> {
            RiderConfigurationRepository.getInstance(app).save(configuration);
            then.run();
        }, error -> {
            logger.warning("no configuration: " + error.getMessage());
            // then runs on error too, so callers go on without a fresh configuration.
            then.run();
        }).send();
    }

    public static void fetchRiderData(Application app) {
        WhoAmI whoAmI = SessionManager.getInstance().getCredentials().orElse(null);
        // Without credentials nothing is requested and no error is reported.
        if (whoAmI != null) {
            new GetAccountRequest(whoAmI, cityId(app), new ClientInfo(app), false, account -> {
                AccountCacheHolder.getInstance().getAccountCache().setValue(account);
                // The account cache is set before payment state is derived from the same account.
                ViaRiderApplication.getInstance().getPaymentStateRepository().updateFromAccount(account);
            }, error -> logger.warning("no account: " + error.getMessage())).send();
        }
    }

    /** The areas of the rider's persona (null: the current one). */
    public static void requestServiceAreas(Long cityId, ServiceAreaListener listener, WhoAmI whoAmI, ClientInfo clientDetails, String personaId,
                                           ErrorListener errorListener) {
        // listener::onResponse adapts ServiceAreaListener to the request's callback; errors go
        // straight to errorListener.
        new ServiceAreasRequest(whoAmI, cityId, clientDetails, personaId, listener::onResponse, errorListener).send();
    }
}

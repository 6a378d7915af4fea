package via.rider.account.cache;

import via.rider.ViaRiderApplication;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.ServiceAreaRepository;

/**
 * What the app keeps about the signed-in rider's account: the account itself, the features on for it,
 * favorites, service areas and the email verification state.
 */
public class AccountCacheHolder {
    private static final AccountCacheHolder instance = new AccountCacheHolder();
    private final ServiceAreaRepository serviceAreaRepository = new ServiceAreaRepository();
    private final AccountCache accountCache = new AccountCache();

    public static AccountCacheHolder getInstance() {
        return instance;
    }

    public FeatureToggleRepository getFeatureFlags() {
        return new FeatureToggleRepository(ViaRiderApplication.getInstance());
    }

    public FavoritesAddressRepository getFavoritesRepository() {
        return new FavoritesAddressRepository(ViaRiderApplication.getInstance());
    }

    public ServiceAreaRepository getServiceAreaRepository() {
        return serviceAreaRepository;
    }

    public Settings getSettings() {
        return new Settings();
    }

    /** The account's settings of the booking flow. */
    public static class Settings {
        /** The map's booking flow always runs on its state machine (there is no other map screen). */
        public boolean isStateMachineEnabled() {
            return true;
        }
    }

    public AccountCache getAccountCache() {
        return accountCache;
    }

    public EmailVerificationRepository getEmailState() {
        return new EmailVerificationRepository(ViaRiderApplication.getInstance());
    }
}

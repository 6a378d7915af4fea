package via.rider.account.cache;

import via.rider.ViaRiderApplication;
import via.rider.repository.FeatureToggleRepository;

/** What the app keeps about the signed-in rider's account: the features on for the account. */
public class AccountCacheHolder {
    private static final AccountCacheHolder instance = new AccountCacheHolder();

    public static AccountCacheHolder getInstance() {
        return instance;
    }

    public FeatureToggleRepository getConfig() {
        return new FeatureToggleRepository(ViaRiderApplication.getInstance());
    }
}

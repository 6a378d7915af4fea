package via.rider.data.container;

import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.rider.services.ActiveSubService;
import via.rider.frontend.response.GetAccountResponse;

/** The app's repositories, reached from one place. */
public class RepositoriesContainer {
    private static final RepositoriesContainer instance = new RepositoriesContainer();

    public static RepositoriesContainer getInstance() {
        return instance;
    }

    public ServiceRepository getServiceRepository() {
        return new ServiceRepository();
    }

    /** The sub-services of the stored account; null before the account is known. */
    public static class ServiceRepository {
        public List<ActiveSubService> getActiveSubServices() {
            GetAccountResponse account = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
            return account == null ? null : account.getActiveSubServices();
        }
    }
}

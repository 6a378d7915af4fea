package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.services.ActiveSubService;

/** The rider's account and the sub-services open to it. */
public class GetAccountResponse {
    private RiderAccount riderAccount;
    private List<ActiveSubService> activeSubServices;

    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    public List<ActiveSubService> getActiveSubServices() {
        return activeSubServices;
    }
}

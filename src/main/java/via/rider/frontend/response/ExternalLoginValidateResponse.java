package via.rider.frontend.response;

import via.rider.frontend.entity.ride.Error;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.entity.weblogin.NewRiderAccount;

/** An outside login, checked: the rider it belongs to, or the details for a new account, or an error. */
public class ExternalLoginValidateResponse {
    private ExistingRiderAccount existingRiderAccount;
    private NewRiderAccount newRiderAccount;
    private Error error;

    public ExistingRiderAccount getExistingRiderAccount() {
        return existingRiderAccount;
    }

    public NewRiderAccount getNewRiderAccount() {
        return newRiderAccount;
    }

    public Error getError() {
        return error;
    }
}

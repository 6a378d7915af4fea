package via.rider.repository;

import android.content.Context;

import via.rider.account.cache.AccountCacheHolder;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.response.GetAccountResponse;

/** The last account the backend sent (in the account cache); null until then. Changes to its parts are written back. */
public class AccountRepository {

    public AccountRepository(Context context) {
    }

    public GetAccountResponse getAccountResponse() {
        return AccountCacheHolder.getInstance().getAccountCache().getValue();
    }

    public void setAccountResponse(GetAccountResponse response) {
        AccountCacheHolder.getInstance().getAccountCache().setValue(response);
    }

    public void setRiderAccount(RiderAccount riderAccount) {
        GetAccountResponse account = getAccountResponse();
        if (account != null) {
            account.setRiderAccount(riderAccount);
            setAccountResponse(account);
        }
    }

    public void updatePersonas(Personas personas) {
        GetAccountResponse account = getAccountResponse();
        if (account != null && personas != null) {
            account.setPersonas(personas);
            setAccountResponse(account);
        }
    }

    /** The name of the pass the rider can buy. */
    public String getPassName() {
        GetAccountResponse account = getAccountResponse();
        return account == null ? null : account.getPassName();
    }
}

/*
 * Persists the fetched account as JSON in private preferences and also serves as LiveData.
 * setValue writes the preference and then notifies observers, while getValue reads the stored JSON
 * on every call instead of the in-memory value.
 */
package via.rider.account.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import java.io.IOException;

import via.rider.ViaRiderApplication;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.BaseRequest;

/** The rider's account as last fetched: kept in SharedPreferences across restarts, and observable for changes. */
public class AccountCache extends MutableLiveData<GetAccountResponse> {
    private static final String KEY_ACCOUNT = "account";

    private SharedPreferences preferences() {
        return ViaRiderApplication.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /** Null until an account was fetched. */
    @Override
    public GetAccountResponse getValue() {
        String json = preferences().getString(KEY_ACCOUNT, null);
        try {
            return json == null ? null : BaseRequest.MAPPER.readValue(json, GetAccountResponse.class);
        } catch (IOException e) {
            // Stored JSON that no longer parses reads as no account.
            return null;
        }
    }

    @Override
    public void setValue(GetAccountResponse account) {
        try {
            preferences().edit().putString(KEY_ACCOUNT, BaseRequest.MAPPER.writeValueAsString(account)).apply();
        } catch (IOException e) {
            // An account that cannot be serialized throws, and observers are not notified.
            throw new IllegalStateException(e);
        }
        super.setValue(account);
    }

    /** Forgets the account (at logout). */
    public void drop() {
        preferences().edit().remove(KEY_ACCOUNT).apply();
        // Observers receive null after the stored copy is removed.
        super.setValue(null);
    }
}

package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.BaseRequest;

/** The last account the backend sent, kept in SharedPreferences; null until then. */
public class AccountRepository {
    private static final String KEY_ACCOUNT = "account";
    private final SharedPreferences preferences;

    public AccountRepository(Context context) {
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public GetAccountResponse getAccountResponse() {
        String json = preferences.getString(KEY_ACCOUNT, null);
        try {
            return json == null ? null : BaseRequest.MAPPER.readValue(json, GetAccountResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public void setAccountResponse(GetAccountResponse response) {
        try {
            preferences.edit().putString(KEY_ACCOUNT, BaseRequest.MAPPER.writeValueAsString(response)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

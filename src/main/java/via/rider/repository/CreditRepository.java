/*
 * Serializes only the credit purchase options of an account response and stores them as JSON under
 * one key, replacing any earlier value.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.BaseRequest;

/** The ride credit options for sale, as the last account listed them. */
public class CreditRepository {
    private final SharedPreferences preferences;

    public CreditRepository(Context context) {
        preferences = context.getSharedPreferences("credit", Context.MODE_PRIVATE);
    }

    public void saveCreditPurchaseOptions(GetAccountResponse account) {
        try {
            // The account must not be null; a null options list is written as the JSON text null.
            preferences.edit().putString("options", BaseRequest.MAPPER.writeValueAsString(account.getCreditPurchaseOptions())).apply();
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}

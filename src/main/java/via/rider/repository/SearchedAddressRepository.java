/*
 * Turns the pickup or dropoff search term stored on the device into addresses: both getters read a
 * key from the "searched_address" preferences and pass the term to one shared fetch, which hands
 * the result to an OnAddressFetched callback.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.util.AddressSearchHelper;

/** The last text searched for each leg (kept on the device), and the places it finds. */
public class SearchedAddressRepository {
    /**
     * Opened once per instance through the application; the keys "pickup" and "dropoff" hold the
     * two terms.
     */
    private final SharedPreferences preferences =
            ViaRiderApplication.getInstance().getSharedPreferences("searched_address", Context.MODE_PRIVATE);

    public interface OnAddressFetched {
        void onAddressFetched(List<Address> addresses);
    }

    public String getPickupSearchTerm() {
        return preferences.getString("pickup", null);
    }

    public String getDropoffSearchTerm() {
        return preferences.getString("dropoff", null);
    }

    public void getPickupAddress(OnAddressFetched callback) {
        fetch(getPickupSearchTerm(), callback);
    }

    public void getDropoffAddress(OnAddressFetched callback) {
        fetch(getDropoffSearchTerm(), callback);
    }

    private void fetch(String term, OnAddressFetched callback) {
        // Null (never stored) and "" both skip the search, and the callback then runs at once with
        // an empty list.
        if (TextUtils.isEmpty(term)) {
            callback.onAddressFetched(new ArrayList<>());
        } else {
            // The helper's address list goes straight to the callback; the remaining arguments are
            // passed as null.
            AddressSearchHelper.searchAddresses(ViaRiderApplication.getInstance(), term, null, callback::onAddressFetched, null, null);
        }
    }
}

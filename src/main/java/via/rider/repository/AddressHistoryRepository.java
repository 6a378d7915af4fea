package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import via.rider.infra.frontend.BaseRequest;
import via.rider.model.SerializableAddress;

/** The addresses the rider has gone to or from, newest first, kept on the device (SharedPreferences). */
public class AddressHistoryRepository {
    private static final String KEY = "history";
    private final SharedPreferences preferences;

    public AddressHistoryRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("address_history", Context.MODE_PRIVATE);
    }

    /** A copy: changing the repository does not change the list. */
    public List<SerializableAddress> getHistory() {
        String json = preferences.getString(KEY, null);
        try {
            return json == null ? new ArrayList<>() : BaseRequest.MAPPER.readValue(json,
                    BaseRequest.MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, SerializableAddress.class));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** Removes the entries with that address text. */
    public void delete(String desc) {
        List<SerializableAddress> history = getHistory();
        if (history.removeIf(address -> address.getDesc() != null && address.getDesc().equals(desc))) {
            try {
                preferences.edit().putString(KEY, BaseRequest.MAPPER.writeValueAsString(history)).apply();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

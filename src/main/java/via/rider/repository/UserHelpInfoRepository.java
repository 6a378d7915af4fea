/*
 * Stores one SerializableUserHelpInfo per rider as JSON in private preferences, keyed by the rider
 * id as a decimal string (rider 42 under "42"), and reads it back by the same key.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import via.rider.infra.frontend.BaseRequest;
import via.rider.model.SerializableUserHelpInfo;

/** Which hints each rider of this device has seen, by rider id. */
public class UserHelpInfoRepository implements AutoCloseable {
    private final SharedPreferences preferences;

    public UserHelpInfoRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("user_help_info", Context.MODE_PRIVATE);
    }

    /**
     * Null both when the rider has no entry and when the stored JSON cannot be parsed.
     */
    public SerializableUserHelpInfo getUserHelpInfoById(long riderId) {
        String json = preferences.getString(String.valueOf(riderId), null);
        try {
            return json == null ? null : BaseRequest.MAPPER.readValue(json, SerializableUserHelpInfo.class);
        } catch (IOException e) {
            return null;
        }
    }

    public void add(SerializableUserHelpInfo userHelpInfo) {
        try {
            // Replaces any earlier entry for the same rider; a serialization failure becomes an
            // IllegalStateException.
            preferences.edit().putString(String.valueOf(userHelpInfo.getRiderId()), BaseRequest.MAPPER.writeValueAsString(userHelpInfo)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
    }
}

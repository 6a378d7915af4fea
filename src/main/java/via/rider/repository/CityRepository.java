/*
 * Persists one LocationInfo as JSON under a single key and reads it back through the shared
 * Jackson mapper.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import via.rider.frontend.entity.location.LocationInfo;
import via.rider.infra.frontend.BaseRequest;

/** The rider's current city, kept in SharedPreferences; null until the service area is known. */
public class CityRepository {
    private static final String KEY_CITY = "city";
    private final SharedPreferences preferences;

    public CityRepository(Context context) {
        preferences = context.getSharedPreferences("city", Context.MODE_PRIVATE);
    }

    public LocationInfo getCity() {
        String json = preferences.getString(KEY_CITY, null);
        try {
            // No saved city and unreadable JSON both give null, so callers cannot tell a missing
            // city from a corrupt one.
            return json == null ? null : BaseRequest.MAPPER.readValue(json, LocationInfo.class);
        } catch (IOException e) {
            return null;
        }
    }

    public void save(LocationInfo city) {
        try {
            // The write is asynchronous through apply; a serialization failure is rethrown
            // unchecked instead of being swallowed.
            preferences.edit().putString(KEY_CITY, BaseRequest.MAPPER.writeValueAsString(city)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

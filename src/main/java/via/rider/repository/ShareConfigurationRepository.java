/*
 * Caches one share-configuration response as JSON, together with the id of the city it was saved
 * for and the time it was saved. isDataValid decides whether callers may use it, and
 * getSharingResponse parses it back.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.frontend.BaseRequest;

/** The last share configuration, kept in SharedPreferences; valid for a day and for the city it came for. */
public class ShareConfigurationRepository {
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long VALIDITY_MILLIS = 24 * 60 * 60 * 1000L;
    private final Context context;
    private final SharedPreferences preferences;

    public ShareConfigurationRepository(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("share_configuration", Context.MODE_PRIVATE);
    }

    public boolean isDataValid() {
        LocationInfo city = new CityRepository(context).getCity();
        // Valid only with a stored response, a current city whose id equals the saved one, and
        // less than a day elapsed: saved at T, it is still valid at T + 86,399,999 ms but not at T
        // + 86,400,000. A response saved with no city carries id -1.
        return preferences.contains("response") && city != null && preferences.getLong("city_id", -1) == city.getCityId()
                && System.currentTimeMillis() - preferences.getLong("saved_at", 0) < VALIDITY_MILLIS;
    }

    public GetShareConfigurationsResponse getSharingResponse() {
        try {
            // With nothing stored it parses "{}" and returns an empty response rather than null;
            // null comes only from a parse failure.
            return BaseRequest.MAPPER.readValue(preferences.getString("response", "{}"), GetShareConfigurationsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public void save(GetShareConfigurationsResponse response) {
        LocationInfo city = new CityRepository(context).getCity();
        try {
            preferences.edit().putString("response", BaseRequest.MAPPER.writeValueAsString(response))
                    .putLong("city_id", city == null ? -1 : city.getCityId())
                    .putLong("saved_at", System.currentTimeMillis()).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

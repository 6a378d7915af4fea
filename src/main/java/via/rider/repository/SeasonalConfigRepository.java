package via.rider.repository;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;


/** The seasonal theme's stored parts: its map style, and when the app last finished loading with it. */
public class SeasonalConfigRepository {
    private static final SeasonalConfigRepository instance = new SeasonalConfigRepository();

    public static SeasonalConfigRepository getInstance() {
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("seasonal_config", Context.MODE_PRIVATE);
    }

    public void setAppLoaded(Activity activity) {
        preferences(activity).edit().putLong("app_loaded_at", System.currentTimeMillis()).apply();
    }

    /** The seasonal map style (JSON), null when the theme has none. */
    public String getMapStyle(Context context) {
        return preferences(context).getString("map_style", null);
    }
}

package via.rider.managers;

import android.content.Context;
import android.preference.PreferenceManager;

import bubble.dan.R;

/** The app's settings kept on the device; the server base URL defaults to the build's setting. */
public class SettingsManager {
    public static final String KEY_SERVER_BASE_URL = "server_base_url";
    private final Context context;

    private SettingsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SettingsManager getInstance(Context context) {
        return new SettingsManager(context);
    }

    public String getServerBaseUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SERVER_BASE_URL, context.getString(R.string.default_server_base_url));
    }
}

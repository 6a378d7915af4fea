/*
 * Reads feature flags and settings from the app's default SharedPreferences through one shared
 * instance that is created on first use. The trip-state-machine and dropoff-first flags each use
 * two keys. The setters write the temporary key, the checks read the permanent key, and
 * getMapActivityClass copies temporary into permanent before it picks the map screen. A setter's
 * value is therefore seen by the checks only after that promotion:
 * setTempDropoffFirstEnabled(true) leaves isDropoffFirstEnabled false until getMapActivityClass
 * runs. Several checks return fixed values without reading storage, and the server base URL comes
 * from a string resource.
 */
package via.rider.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bubble.dan.R;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.PreferenceKey;
import via.rider.refactoring.activity.MapActivityNew;

/**
 * A class that manages app preferences.
 */
public class AppPreferences {
    private static final ViaLogger logger = ViaLogger.getLogger(AppPreferences.class);

    // keys
    private static final String PREF_KEY_PERM_TRIP_STATE_MACHINE_ENABLED = "PREF_KEY_PERM_TRIP_STATE_MACHINE_ENABLED";
    /**
     * Temporary keys are written only by the setters. Permanent keys are read by the checks and
     * change only through promotion.
     */
    private static final String PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED = "PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED";
    private static final String PREF_KEY_PERM_DROPOFF_FIRST_ENABLED = "PREF_KEY_PERM_DROPOFF_FIRST_ENABLED";
    private static final String PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED = "PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED";

    private static AppPreferences instance = null;

    protected final SharedPreferences preferences;

    protected Context context;

    protected AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * The context given on the first call creates the instance and is kept; contexts passed on
     * later calls are ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) instance = new AppPreferences(context);
        return instance;
    }

    // Promotes the pending flags and picks the map activity to start
    public Class getMapActivityClass() {
        // before we start, we need to promote the temp settings into permanent settings
        promoteTripStateMachineFlag();
        // Both flags are promoted before the check below, so it reads the value last passed to
        // setTempTripStateMachineEnabled, or false if none was ever set.
        promoteDropoffFirstFlag();

        // now, use the flags
        if (isTripStateMachineEnabled()) {
            // Map state is reset only when the trip state machine flag is on.
            ViaRiderApplication.getInstance().resetMapState();
            //noinspection unchecked
            return MapActivityNew.class;
        } else {
            //noinspection unchecked
            return MapActivityNew.class;
        }
    }

    public boolean isOfflineModeEnabled() {
        return false;
    }

    public boolean isPromoBannerEnabled() {
        return false;
    }

    public boolean isTestModeEnabled() {
        return AppThemeManager.testMode.isEnabled();
    }

    /**
     * Read straight from storage with no temporary key; an absent key counts as false.
     */
    public boolean isDistancePricingEnabled() {
        return preferences.getBoolean(PreferenceKey.pref_enable_distance_pricing.toString(), false);
    }

    public boolean isLegacyFlowEnabled() {
        return false;
    }

    // copies the temporary flag into the permanent one
    public void promoteTripStateMachineFlag() {
        // The write is committed synchronously, so the check that follows in getMapActivityClass
        // sees the promoted value. A missing temporary key promotes false, which overwrites an
        // earlier permanent true.
        preferences.edit().putBoolean(PREF_KEY_PERM_TRIP_STATE_MACHINE_ENABLED, preferences.getBoolean(PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED, false)).commit();
    }

    public boolean isTripStateMachineEnabled() {
        return preferences.getBoolean(PREF_KEY_PERM_TRIP_STATE_MACHINE_ENABLED, false);
    }

    /**
     * Takes effect only at the next promotion; isTripStateMachineEnabled is unchanged until then.
     */
    public void setTempTripStateMachineEnabled(boolean enabled) {
        preferences.edit().putBoolean(PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED, enabled).commit();
    }

    // copies the temporary flag into the permanent one
    public void promoteDropoffFirstFlag() {
        preferences.edit().putBoolean(PREF_KEY_PERM_DROPOFF_FIRST_ENABLED, preferences.getBoolean(PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED, false)).commit();
    }

    public boolean isDropoffFirstEnabled() {
        return preferences.getBoolean(PREF_KEY_PERM_DROPOFF_FIRST_ENABLED, false);
    }

    /**
     * Like the trip state machine setter, this only takes effect when promoteDropoffFirstFlag next
     * runs.
     */
    public void setTempDropoffFirstEnabled(boolean enabled) {
        preferences.edit().putBoolean(PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED, enabled).commit();
    }

    public int getMockedBatteryLevel() {
        String mocked = preferences.getString(PreferenceKey.pref_mocked_battery_level.toString(), "50");
        // Stored as a string with default "50", so a missing key gives 50. A non-numeric stored
        // value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(mocked);
    }

    public String getServerBaseUrl() {
        // Comes from a resource, not from preferences, and is logged on every call.
        String serverBase = context.getString(R.string.default_server_base_url);
        logger.info("serverBaseUrl: " + serverBase);

        return serverBase;
    }

    public boolean isAutoLoginEnabled() {
        return false;
    }
}

package via.rider.model;

/** The names of the app's own settings in the default shared preferences. */
public enum PreferenceKey {
    pref_enable_distance_pricing, pref_mocked_battery_level
}

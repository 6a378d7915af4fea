package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** The features the service turns on or off for the rider, kept in SharedPreferences by feature name. */
public class FeatureToggleRepository {
    private final Context context;

    public FeatureToggleRepository(Context context) {
        this.context = context;
    }

    private boolean isOn(String feature, boolean byDefault) {
        SharedPreferences preferences = context.getSharedPreferences("feature_toggles", Context.MODE_PRIVATE);
        return preferences.getBoolean(feature, byDefault);
    }

    public boolean allowPreschedulingRides() {
        return isOn("allow_prescheduling_rides", true);
    }

    public boolean isBlockEditRecurringRides() {
        return isOn("block_edit_recurring_rides", false);
    }

    public boolean isPreschedulingV3Enabled() {
        return isOn("prescheduling_v3", false);
    }

    /** The favorites screens show the pin with a footer instead of the legacy marker. */
    public boolean isFavoriteMarkerPinEnabled() {
        return isOn("favorite_marker_pin", true);
    }

    public boolean shouldBlockOnDemandBooking() {
        return isOn("block_on_demand_booking", false);
    }

    /** The passenger types are loaded as soon as the map opens. */
    public boolean isCallPlusOneTypesOnLaunch() {
        return isOn("call_plus_one_types_on_launch", false);
    }

    public boolean isAutoRefillWithGooglePayEnabled() {
        return isOn("auto_refill_with_google_pay", false);
    }

    public boolean isAutoRenewWithGooglePayEnabled() {
        return isOn("auto_renew_with_google_pay", false);
    }

    /** Auto-refill charges the profile's default payment method. */
    public boolean isAutoRefillWithDefaultPMEnabled() {
        return isOn("auto_refill_with_default_pm", true);
    }
}

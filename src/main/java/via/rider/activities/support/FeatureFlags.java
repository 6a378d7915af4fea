package via.rider.activities.support;

import bubble.dan.R;
import via.rider.ViaRiderApplication;

/** The support screens' switches, from the app's settings (res/values/support_config.xml). */
public class FeatureFlags {
    /** Whether the server's support actions are offered before the contact options. */
    public static boolean showAdditionalSupportOptions() {
        return ViaRiderApplication.getInstance().getResources().getBoolean(R.bool.support_additional_options_enabled);
    }

    /** Whether ride details name the driver. */
    public static boolean showDriverInfoInWaitForRide() {
        return ViaRiderApplication.getInstance().getResources().getBoolean(R.bool.support_show_driver_info);
    }
}

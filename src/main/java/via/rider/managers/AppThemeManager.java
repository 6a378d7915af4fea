package via.rider.managers;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.configurations.Country;
import via.rider.util.CountryResolver;

/**
 * The app's theme: its country, icons and feature flags, read from the settings that ship with the
 * app (res/values/theme_config.xml).
 */
public class AppThemeManager {
    public static final AppThemeManager INSTANCE = new AppThemeManager();

    public Country getCurrentCountry() {
        return CountryResolver.getDefaultCountry(ViaRiderApplication.getInstance());
    }

    public static class Icons {
        public static int getPrimaryEnabledIcon() {
            return R.drawable.ic_state_enabled_primary;
        }

        public static int getSecondaryEnabledIcon() {
            return R.drawable.ic_state_enabled_secondary;
        }

        public static int getDisabledIcon() {
            return R.drawable.ic_state_disabled;
        }
    }
}

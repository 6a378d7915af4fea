/*
 * Answers theme questions (feature flags, sign-up options, drawables and the country) by reading
 * the app's own resources. Each boolean getter goes through flag, which asks the application's
 * Resources on every call and caches nothing. Callers reach some groups through the shared static
 * holders (INSTANCE, signUpFields, config and others) and call methods on those instances. The
 * other groups, such as Leanplum, Features and Icons, expose static methods. Only
 * isReferFriendsAllowed looks beyond resources: it reads the rider's menu configuration.
 */
package via.rider.managers;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.configurations.Country;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.model.NavigationDrawerItem;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.CountryResolver;

/**
 * The app's theme: its country, icons and feature flags, read from the settings that ship with the
 * app (res/values/theme_config.xml).
 */
public class AppThemeManager {
    /**
     * Shared instances for callers that use the outer class's instance methods; they hold no
     * state, so all copies answer alike.
     */
    public static final AppThemeManager INSTANCE = new AppThemeManager();
    /**
     * Holders for the nested groups whose methods are instance methods; the groups with static
     * methods need no holder.
     */
    public static final SignUpFields signUpFields = new SignUpFields();
    public static final Config config = new Config();
    public static final TestMode testMode = new TestMode();
    public static final ProfileSync profileSync = new ProfileSync();
    public static final KeyboardFocusRefresh keyboardFocusRefresh = new KeyboardFocusRefresh();
    public static final CurrentTheme currentTheme = new CurrentTheme();

    /**
     * Every boolean flag passes through here, so a value follows whatever resource set is active
     * when the call is made.
     */
    private static boolean flag(int id) {
        return ViaRiderApplication.getInstance().getResources().getBoolean(id);
    }

    public static String getThemeName() {
        return ViaRiderApplication.getInstance().getString(R.string.theme_name);
    }

    /**
     * Resolved again on each call from the application context; nothing here stores the result.
     */
    public Country getCurrentCountry() {
        return CountryResolver.getDefaultCountry(ViaRiderApplication.getInstance());
    }

    /** Whether a custom theme is applied. */
    public boolean isEnabled() {
        return flag(R.bool.theme_custom_enabled);
    }

    public boolean isNightModeEnabled() {
        return flag(R.bool.theme_night_mode_enabled);
    }

    /**
     * Returns a fixed drawable id; any change in the picture comes from the resource that id
     * names.
     */
    public int getEmptyStateImageRes() {
        return R.drawable.theme_empty_state;
    }

    public static class SignUpFields {
        public boolean isEmailAndPasswordDisabled() {
            return flag(R.bool.theme_signup_email_password_disabled);
        }

        public boolean isSubscribeEmailEnabled() {
            return flag(R.bool.theme_signup_subscribe_email_enabled);
        }

        public boolean isSubscribeEmailCheckedByDefault() {
            return flag(R.bool.theme_signup_subscribe_email_checked);
        }

        /** The checkbox asks to opt out rather than in. */
        public boolean isSubscribeEmailInverted() {
            return flag(R.bool.theme_signup_subscribe_email_inverted);
        }
    }

    public static class Config {
        public boolean isAppsFlyerEnabled() {
            return flag(R.bool.theme_appsflyer_enabled);
        }

        public boolean isFirebaseEnabled() {
            return flag(R.bool.theme_firebase_enabled);
        }
    }

    public static class TestMode {
        public boolean isEnabled() {
            return flag(R.bool.theme_test_mode);
        }
    }

    public static class ProfileSync {
        public boolean shouldStoreProfile() {
            return flag(R.bool.theme_profile_sync);
        }
    }

    public static class KeyboardFocusRefresh {
        public boolean shouldRefreshFocusOnKeyboard() {
            return flag(R.bool.theme_keyboard_focus_refresh);
        }
    }

    public static class CurrentTheme {
        /**
         * Hands back a drawable id without checking any flag.
         */
        public int getReassigningPinRes() {
            return R.drawable.theme_reassigning_pin;
        }
    }

    public static class Leanplum {
        public static boolean isActive() {
            return flag(R.bool.theme_leanplum_enabled);
        }
    }

    public static class UiVariant {
        public static boolean isEnabled() {
            return flag(R.bool.theme_ui_variant_enabled);
        }

        public static boolean isPaymentMethodEnabled() {
            return flag(R.bool.theme_ui_variant_payment_method);
        }
    }

    public static class Payments {
        public static boolean isEnabled() {
            return flag(R.bool.theme_payments_enabled);
        }
    }

    public static class Features {
        public static boolean isViaPassEnabled() {
            return flag(R.bool.theme_feature_pass_enabled);
        }

        public static boolean isComingSoonVisible() {
            return flag(R.bool.theme_feature_coming_soon_visible);
        }

        public static boolean isNoOptionsLayoutEnabled() {
            return flag(R.bool.theme_feature_no_options_layout);
        }

        /** Whether inviting friends is offered: on in the theme, once the rider's city is known. */
        public static boolean isReferFriendsVisible(LocationInfo city) {
            // Both conditions must hold. For example, a city of null gives false even when the
            // resource flag is on.
            return flag(R.bool.theme_feature_refer_friends_enabled) && city != null;
        }

        /** Whether the rider's configuration lets them invite friends: its side menu, or the standard one, offers sharing. */
        public static boolean isReferFriendsAllowed(RiderConfigurationRepository configuration) {
            // No menu, or a menu without items, means the standard menu, which the early true
            // return below treats as offering sharing.
            MenuMetadata menu = configuration.getMenuMetadata();
            // A null item list returns true, but an empty list skips the loop and returns false.
            if (menu == null || menu.getItems() == null) return true;
            for (MenuItem item : menu.getItems()) {
                // fromType returns null for a type that no enum constant carries, so unknown menu
                // entries never match the checks below.
                NavigationDrawerItem drawerItem = NavigationDrawerItem.fromType(item.getType());
                // The first SHARE or FREE_RIDES row is enough. For example, items [favorites,
                // share] return true on the second row, while [favorites, help_center] fall
                // through to false.
                if (drawerItem == NavigationDrawerItem.SHARE || drawerItem == NavigationDrawerItem.FREE_RIDES) return true;
            }
            return false;
        }
    }

    public static class Icons {
        public static int getPrimaryEnabledIcon() {
            // Fixed drawable ids follow; nothing in these getters depends on flags or state.
            return R.drawable.ic_state_enabled_primary;
        }

        public static int getSecondaryEnabledIcon() {
            return R.drawable.ic_state_enabled_secondary;
        }

        public static int getDisabledIcon() {
            return R.drawable.ic_state_disabled;
        }

        public static int getReferFriendsIcon() {
            return R.drawable.theme_refer_friends;
        }
    }
}

package via.rider.model;

import android.app.Activity;

import via.rider.managers.SeasonalThemeManager;
import via.rider.repository.MainActionsRepository;
import via.rider.util.AppDataUtils;
import via.rider.util.LogoutNavigator;

/**
 * Reloads the app's configuration (then the seasonal theme it may turn on) and the rider's account (into
 * the account cache, whose observers redraw the profile, and the payment state). After a logout on the
 * profile screen, ends the session instead: the credentials are dropped and the launcher opens the login page.
 */
public final class AccountRefresher {
    private AccountRefresher() {
    }

    public static void refresh(Activity activity) {
        MainActionsRepository mainActions = MainActionsRepository.getInstance(activity);
        if (mainActions.isInLogOutFlow()) {
            mainActions.setInLogOutFlow(false);
            LogoutNavigator.logout(activity);
            return;
        }
        AppDataUtils.fetchAppData(activity.getApplication(), () -> SeasonalThemeManager.getInstance().loadThemeConfig(activity.getApplication()));
        AppDataUtils.fetchRiderData(activity.getApplication());
    }
}

package via.rider.model;

import android.app.Activity;

import via.rider.util.AppDataUtils;

/** Reloads the rider's account into the account cache, whose observers redraw the profile. */
public final class AccountRefresher {
    private AccountRefresher() {
    }

    public static void refresh(Activity activity) {
        AppDataUtils.fetchRiderData(activity.getApplication());
    }
}

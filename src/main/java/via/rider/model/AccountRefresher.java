package via.rider.model;

import android.app.Activity;

import via.rider.util.AppDataUtils;

/** Reloads the app's configuration and the rider's account (into the account cache, whose observers redraw the profile, and the payment state). */
public final class AccountRefresher {
    private AccountRefresher() {
    }

    public static void refresh(Activity activity) {
        AppDataUtils.fetchAppData(activity.getApplication());
        AppDataUtils.fetchRiderData(activity.getApplication());
    }
}

package via.rider.util;

import android.app.Activity;
import android.content.Intent;

import via.rider.managers.SessionManager;

/** Ends the session and starts the app again from its launcher, which asks the rider to log in. */
public class LogoutNavigator {
    public static void logout(Activity activity) {
        SessionManager.getInstance().drop();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}

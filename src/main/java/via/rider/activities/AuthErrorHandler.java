package via.rider.activities;

import android.content.Intent;

import via.rider.frontend.error.AuthError;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.SessionManager;

/**
 * An AuthError ends the session: the credentials are dropped and the app starts again from its
 * launcher, which asks the rider to log in.
 */
public class AuthErrorHandler {
    private static final ViaLogger logger = ViaLogger.getLogger(AuthErrorHandler.class);

    public static void handleAuthError(BaseActivity2 activity, AuthError error) {
        logger.warning("auth error, logging out: " + error.getMessage());
        SessionManager.getInstance().drop();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}

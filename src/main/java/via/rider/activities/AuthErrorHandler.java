package via.rider.activities;

import via.rider.frontend.error.AuthError;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.LogoutNavigator;

/**
 * An AuthError ends the session: the credentials are dropped and the app starts again from its
 * launcher, which asks the rider to log in.
 */
public class AuthErrorHandler {
    private static final ViaLogger logger = ViaLogger.getLogger(AuthErrorHandler.class);

    public static void handleAuthError(BaseActivity2 activity, AuthError error) {
        logger.warning("auth error, logging out: " + error.getMessage());
        LogoutNavigator.logout(activity);
    }
}

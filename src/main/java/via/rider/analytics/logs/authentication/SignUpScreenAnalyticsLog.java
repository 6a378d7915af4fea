/*
 * Records the sign-up screen, noting whether it was reached from a deep link, along with the
 * source and entry point.
 */
package via.rider.analytics.logs.authentication;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.tracking.AnalyticsLog;

public class SignUpScreenAnalyticsLog extends AnalyticsLog {
    public SignUpScreenAnalyticsLog(boolean fromDeeplink, String source, LoginScreenEntryPoint entryPoint) {
        super("sign_up_screen");
        put("from_deeplink", fromDeeplink);
        put("source", source);
        put("entry_point", entryPoint);
    }
}

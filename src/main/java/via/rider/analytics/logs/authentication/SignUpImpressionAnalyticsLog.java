/*
 * Records the sign-up screen being shown, with source and entry point. The three-argument form
 * also records the screen name.
 */
package via.rider.analytics.logs.authentication;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.tracking.AnalyticsLog;

public class SignUpImpressionAnalyticsLog extends AnalyticsLog {
    public SignUpImpressionAnalyticsLog(String source, LoginScreenEntryPoint entryPoint) {
        super("sign_up_impression");
        put("source", source);
        put("entry_point", entryPoint);
    }

    public SignUpImpressionAnalyticsLog(String screen, String source, LoginScreenEntryPoint entryPoint) {
        // Chains to the two-argument constructor, so the shared fields are put before screen.
        this(source, entryPoint);
        put("screen", screen);
    }
}

/*
 * Records that the sign-up account details passed validation, with the source and the entry point.
 */
package via.rider.analytics.logs.authentication;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.tracking.AnalyticsLog;

public class SignUpAccountValidAnalyticsLog extends AnalyticsLog {
    public SignUpAccountValidAnalyticsLog(String source, LoginScreenEntryPoint entryPoint) {
        super("sign_up_account_valid");
        put("source", source);
        put("entry_point", entryPoint);
    }
}

/*
 * Builds a sign_up_type analytics event whose single property is the sign-up type passed in.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.AnalyticsLog;

public class SignUpTypeAnalyticsLog extends AnalyticsLog {
    public SignUpTypeAnalyticsLog(String signUpType) {
        super("sign_up_type");
        put("sign_up_type", signUpType);
    }
}

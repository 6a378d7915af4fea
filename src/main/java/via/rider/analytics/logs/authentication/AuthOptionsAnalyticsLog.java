/*
 * Records which sign-in options were shown to the rider, as one string the caller formats.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.AnalyticsLog;

public class AuthOptionsAnalyticsLog extends AnalyticsLog {
    public AuthOptionsAnalyticsLog(String visibleAuthOptions) {
        super("auth_options_impression");
        put("visible_auth_options", visibleAuthOptions);
    }
}

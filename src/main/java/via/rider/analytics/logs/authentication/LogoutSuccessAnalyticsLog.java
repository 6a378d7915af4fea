/*
 * Records a completed logout, with the origin that started it.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.AnalyticsLog;

public class LogoutSuccessAnalyticsLog extends AnalyticsLog {
    public LogoutSuccessAnalyticsLog(String origin) {
        super("logout_success");
        put("origin", origin);
    }
}

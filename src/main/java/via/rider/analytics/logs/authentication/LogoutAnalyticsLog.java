/*
 * Records a logout tap; it carries no extra fields.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.AnalyticsLog;

public class LogoutAnalyticsLog extends AnalyticsLog {
    public LogoutAnalyticsLog() {
        super("logout_click");
    }
}

/*
 * Records a tap that leads to the login screen, together with its source.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.AnalyticsLog;

public class GoToLoginClickAnalyticsLog extends AnalyticsLog {
    public GoToLoginClickAnalyticsLog(String source) {
        super("go_to_login_click");
        put("source", source);
    }
}

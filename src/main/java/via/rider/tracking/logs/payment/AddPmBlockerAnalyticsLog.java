/*
 * The caller names the event, so several event names can share these three text parameters,
 * reason, source and action.
 */
package via.rider.tracking.logs.payment;

import via.rider.tracking.AnalyticsLog;

public class AddPmBlockerAnalyticsLog extends AnalyticsLog {
    public AddPmBlockerAnalyticsLog(String name, String reason, String source, String action) {
        super(name);
        put("reason", reason);
        put("source", source);
        put("action", action);
    }
}

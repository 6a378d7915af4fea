/*
 * Builds a prescheduled_ride_action analytics event whose only property is the action string
 * given.
 */
package via.rider.analytics.logs.preschedule;

import via.rider.tracking.AnalyticsLog;

public class PrescheduleAnalyticsLog extends AnalyticsLog {
    public PrescheduleAnalyticsLog(String action) {
        super("prescheduled_ride_action");
        put("action", action);
    }
}

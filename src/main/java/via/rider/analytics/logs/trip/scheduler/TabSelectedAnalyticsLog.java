/*
 * Builds a scheduler_tab_selected analytics event whose one property is the timeslot method.
 */
package via.rider.analytics.logs.trip.scheduler;

import via.rider.tracking.AnalyticsLog;

public class TabSelectedAnalyticsLog extends AnalyticsLog {
    public TabSelectedAnalyticsLog(String timeslotMethod) {
        super("scheduler_tab_selected");
        put("timeslot_method", timeslotMethod);
    }
}

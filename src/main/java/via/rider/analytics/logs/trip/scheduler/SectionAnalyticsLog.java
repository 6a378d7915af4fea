/*
 * Builds a scheduler_section analytics event carrying only the timeslot method given.
 */
package via.rider.analytics.logs.trip.scheduler;

import via.rider.tracking.AnalyticsLog;

public class SectionAnalyticsLog extends AnalyticsLog {
    public SectionAnalyticsLog(String timeslotMethod) {
        super("scheduler_section");
        put("timeslot_method", timeslotMethod);
    }
}

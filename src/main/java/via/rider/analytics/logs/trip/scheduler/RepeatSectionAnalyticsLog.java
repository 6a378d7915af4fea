/*
 * Builds a scheduler_repeat_section analytics event carrying only the timeslot method given.
 */
package via.rider.analytics.logs.trip.scheduler;

import via.rider.tracking.AnalyticsLog;

public class RepeatSectionAnalyticsLog extends AnalyticsLog {
    public RepeatSectionAnalyticsLog(String timeslotMethod) {
        super("scheduler_repeat_section");
        put("timeslot_method", timeslotMethod);
    }
}

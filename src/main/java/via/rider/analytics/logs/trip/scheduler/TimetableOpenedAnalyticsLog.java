/*
 * Builds a timetable_opened analytics event with the timeslot method and the origin it was opened
 * from.
 */
package via.rider.analytics.logs.trip.scheduler;

import via.rider.tracking.AnalyticsLog;

public class TimetableOpenedAnalyticsLog extends AnalyticsLog {
    public TimetableOpenedAnalyticsLog(String timeslotMethod, String origin) {
        super("timetable_opened");
        put("timeslot_method", timeslotMethod);
        put("origin", origin);
    }
}

/*
 * Builds the scheduler_open analytics event with the origin, the device's clock format, and the
 * timetable origin only when timetable details are passed.
 */
package via.rider.analytics.logs.trip;

import android.content.Context;
import android.text.format.DateFormat;

import via.rider.tracking.AnalyticsLog;

public class SchedulerOpenAnalyticsLog extends AnalyticsLog {
    /** Where the timetable that led to the scheduler was opened. */
    public static final class TimetableAnalytics {
        private final String origin;

        public TimetableAnalytics(String origin) {
            this.origin = origin;
        }
    }

    public SchedulerOpenAnalyticsLog(Context context, String origin, TimetableAnalytics timetableAnalytics) {
        super("scheduler_open");
        put("origin", origin);
        // DateFormat.is24HourFormat reads the user's clock setting through this context; it is
        // logged as the string 24h or 12h.
        put("time_format", DateFormat.is24HourFormat(context) ? "24h" : "12h");
        if (timetableAnalytics != null) {
            put("timetable_origin", timetableAnalytics.origin);
        }
    }
}

package via.rider.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import via.rider.ViaRiderApplication;

/**
 * Dates and times as the rider sees them, in the device's locale, time zone and 12/24-hour setting.
 * Methods taking a long take milliseconds, except the timeslot ones, which take the backend's seconds.
 */
public class DateFormatUtils {

    private static String timePattern() {
        return android.text.format.DateFormat.is24HourFormat(ViaRiderApplication.getInstance()) ? "HH:mm" : "h:mm a";
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        return format(timePattern(), date);
    }

    public static String formatTime(long millis) {
        return formatTime(new Date(millis));
    }

    /** A window from its opening to its closing, in seconds: "10:00 - 10:15" (just the opening without a closing). */
    public static String formatTime(Long openingSec, Long closingSec) {
        String opening = formatTime(openingSec * 1000L);
        return closingSec == null ? opening : opening + " - " + formatTime(closingSec * 1000L);
    }

    /** The day of a timeslot given in seconds, as a list header: "Mon, Jan 5". */
    public static String formatTimeSlot(Long timeslotSec) {
        return format("EEE, MMM d", new Date(timeslotSec * 1000L));
    }

    public static String formatDate(Date date) {
        return format("MMM d, yyyy", date);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /** The day with its weekday, for sentences: "Monday, January 5". */
    public static String formatDate(Context context, long millis) {
        return format("EEEE, MMMM d", new Date(millis));
    }

    public static String formatShortDate(Date date) {
        return format("MMM d", date);
    }

    public static String formatLongDate(Date date) {
        return format("EEEE, MMMM d", date);
    }

    public static String formatDayOfWeek(Date date) {
        return format("EEEE", date);
    }

    public static DateFormat getPrescheduledDateTimeFormatter() {
        return new SimpleDateFormat("EEE, MMM d, " + timePattern(), Locale.getDefault());
    }

    public static DateFormat getContentDescriptionFormat() {
        return new SimpleDateFormat("EEEE, MMMM d, " + timePattern(), Locale.getDefault());
    }

    /** Whether both are on the same calendar day; false when either is null. */
    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) return false;
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether the first moment is the second or later; a missing second moment counts as already passed. */
    public static boolean isSameOrAfter(Date first, Date second) {
        return second == null || first.getTime() >= second.getTime();
    }
}

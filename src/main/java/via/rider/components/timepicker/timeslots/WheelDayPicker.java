/*
 * Keeps two parallel lists, the dates and their labels, and the wheel's value is the index into
 * both. setDays rebuilds the lists, putting the Date(1) marker for "Now" first when
 * setShowNow(true) came earlier. It then hands the labels to setEntries, which resets the range
 * and selects entry 0. When the rider scrolls, the value-change listener passes the new position,
 * its label and its date to the DaySelectedListener. The getters read the same lists at
 * getValue().
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import bubble.dan.R;
import via.rider.util.DateFormatUtils;

/** A wheel of days (optionally led by "Now", the date 1 ms): the rider scrolls to one. */
public class WheelDayPicker extends NumberPicker {
    /**
     * dates and labels always have the same length and order, so one wheel position indexes both.
     */
    private final List<Date> dates = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    /**
     * Only setDays reads this flag, so changing it affects the next setDays call and leaves the
     * current entries alone.
     */
    private boolean showNow;
    private DaySelectedListener listener;

    public interface DaySelectedListener {
        void onEndDayChanged(WheelDayPicker picker, int position, String text, Date date);
    }

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocking descendant focus keeps NumberPicker's inner text field from taking focus, so
        // the rider picks by scrolling rather than typing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldValue, newValue) -> {
            // With no days the wheel still shows one blank entry at position 0, so without the
            // empty check dates.get(0) would throw.
            if (listener != null && !dates.isEmpty()) {
                listener.onEndDayChanged(this, newValue, labels.get(newValue), dates.get(newValue));
            }
        });
        // Gives the wheel a valid range of 0..0 with one blank entry before any days arrive;
        // showNow is still false here, so no "Now" is added.
        setDays(new ArrayList<>());
    }

    static String dayLabel(Context context, Date day) {
        // Date(1) is the exact marker that setDays inserts for "Now", so it is matched by its
        // millisecond value.
        if (day.getTime() == 1) return context.getString(R.string.scheduler_now);
        // formatTimeSlot is given seconds, hence the division by 1000.
        return DateUtils.isToday(day.getTime()) ? context.getString(R.string.scheduler_today) : DateFormatUtils.formatTimeSlot(day.getTime() / 1000);
    }

    /** Fills the wheel (one entry per given day, "Now" first when shown) and selects the first entry. */
    static void setEntries(NumberPicker wheel, List<String> entries) {
        // Clears the old labels before the range changes, so NumberPicker never reads an old,
        // shorter labels array with a new, larger range (for example growing from 2 entries to 5).
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // For 3 entries the range is 0..2; an empty list still gets 0..0 instead of a negative
        // maximum.
        wheel.setMaxValue(Math.max(0, entries.size() - 1));
        // An empty list shows one blank entry, so the labels array fits the 0..0 range.
        wheel.setDisplayedValues(entries.isEmpty() ? new String[]{""} : entries.toArray(new String[0]));
        wheel.setValue(0);
        // With wrapping off, the wheel stops at the first and last entries instead of cycling
        // round.
        wheel.setWrapSelectorWheel(false);
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    public void setDays(List<Date> days) {
        dates.clear();
        // "Now" goes first, so each given day moves down one place: input day k sits at position
        // k+1.
        if (showNow) dates.add(new Date(1));
        dates.addAll(days);
        labels.clear();
        for (Date date : dates) labels.add(dayLabel(getContext(), date));
        setEntries(this, labels);
    }

    public void reset() {
        // Programmatic setValue does not fire the value-change listener, so the
        // DaySelectedListener only hears the rider's own scrolls.
        setValue(0);
    }

    /** The entry on the same day as the date, or -1. */
    public int getPositionOf(Date date) {
        // Compares by calendar day, not by instant, and returns the first match.
        for (int i = 0; i < dates.size(); i++) {
            if (DateFormatUtils.isSameDay(dates.get(i), date)) return i;
        }
        return -1;
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public void setItemByTimestamp(long millis) {
        int position = getPositionOf(new Date(millis));
        // A date on no listed day leaves the selection where it was.
        if (position != -1) setValue(position);
    }

    public Date getCurrentDate() {
        // getValue() stays within the list because setEntries resets the wheel to 0 each time the
        // lists are rebuilt.
        return dates.isEmpty() ? null : dates.get(getValue());
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    public String getCurrentTimeText() {
        return labels.isEmpty() ? "" : labels.get(getValue());
    }

    public Date getFirstAvailableDate() {
        for (Date date : dates) {
            // Skips the "Now" marker, so this returns null when the wheel holds only "Now" or
            // nothing.
            if (date.getTime() != 1) return date;
        }
        return null;
    }

    public Date getLastAvailableDate() {
        // When no days were given but "Now" is shown, this returns the "Now" marker itself.
        return dates.isEmpty() ? null : dates.get(dates.size() - 1);
    }

    public void setOnDaySelectedListener(DaySelectedListener listener) {
        this.listener = listener;
    }
}

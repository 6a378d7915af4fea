package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import bubble.dan.R;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.util.DateFormatUtils;

/**
 * The pickup time picker: a wheel of days and a wheel of that day's timeslots. "Now" is the date 1 ms;
 * when it is chosen there is no schedule (null). A START_TIME slot reads "10:00 - 10:15", a MEDIAN slot
 * reads its start plus the offset.
 */
public class RideSchedulePicker extends LinearLayout {
    private final NumberPicker dayWheel;
    private final NumberPicker timeWheel;
    private final List<Date> days = new ArrayList<>();
    private final List<List<Date>> slots = new ArrayList<>();
    private boolean showNow = true;
    private boolean timetableOpened;
    private long durationMs;
    private long offsetMs;
    private TimeslotFormatType formatType;
    private RecurringType recurringType = RecurringType.OT;
    private ScheduleChangeListener listener;
    private Runnable initializationListener;

    public RideSchedulePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dayWheel = new NumberPicker(context);
        timeWheel = new NumberPicker(context);
        for (NumberPicker wheel : new NumberPicker[]{dayWheel, timeWheel}) {
            wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnScrollListener((view, state) -> {
                if (state != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE && !timetableOpened && listener != null) {
                    timetableOpened = true;
                    listener.onTimetableOpened();
                }
            });
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        dayWheel.setOnValueChangedListener((wheel, oldValue, newValue) -> {
            showTimesOf(newValue, 0);
            refresh();
        });
        timeWheel.setOnValueChangedListener((wheel, oldValue, newValue) -> refresh());
        WheelDayPicker.setEntries(dayWheel, new ArrayList<>());
        WheelDayPicker.setEntries(timeWheel, new ArrayList<>());
    }

    private static boolean isNow(Date date) {
        return date.getTime() == 1;
    }

    private String slotLabel(Date slot) {
        if (isNow(slot)) return getContext().getString(R.string.scheduler_now);
        if (TimeslotFormatType.MEDIAN.equals(formatType)) return DateFormatUtils.formatTime(slot.getTime() + offsetMs);
        return DateFormatUtils.formatTime(slot) + " - " + DateFormatUtils.formatTime(slot.getTime() + durationMs);
    }

    private void showTimesOf(int day, int slot) {
        List<String> labels = new ArrayList<>();
        if (day < slots.size()) {
            for (Date date : slots.get(day)) labels.add(slotLabel(date));
        }
        WheelDayPicker.setEntries(timeWheel, labels);
        timeWheel.setValue(slot);
    }

    private void select(int day, int slot) {
        dayWheel.setValue(day);
        showTimesOf(day, slot);
    }

    private Date selectedSlot() {
        return slots.isEmpty() ? null : slots.get(dayWheel.getValue()).get(timeWheel.getValue());
    }

    private List<Date> realSlots() {
        List<Date> all = new ArrayList<>();
        for (List<Date> daySlots : slots) {
            for (Date slot : daySlots) if (!isNow(slot)) all.add(slot);
        }
        return all;
    }

    private int dayIndexOf(Date date) {
        for (int i = 0; i < days.size(); i++) {
            if (!isNow(days.get(i)) && DateFormatUtils.isSameDay(days.get(i), date)) return i;
        }
        return -1;
    }

    /** Shows the timeslot starts (sorted by day), each lasting durationSec, then reports that the picker is ready. */
    public void setTimeslots(List<Date> timeslots, Integer durationSec, TimeslotFormatType formatType, long offsetMs) {
        this.durationMs = durationSec * 1000L;
        this.formatType = formatType;
        this.offsetMs = offsetMs;
        days.clear();
        slots.clear();
        List<Date> sorted = new ArrayList<>(timeslots);
        Collections.sort(sorted);
        for (Date slot : sorted) {
            if (isNow(slot) && !showNow) continue;
            if (isNow(slot) || days.isEmpty() || isNow(days.get(days.size() - 1)) || !DateFormatUtils.isSameDay(days.get(days.size() - 1), slot)) {
                Calendar day = Calendar.getInstance();
                day.setTime(slot);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                days.add(isNow(slot) ? slot : day.getTime());
                slots.add(new ArrayList<>());
            }
            slots.get(slots.size() - 1).add(slot);
        }
        List<String> labels = new ArrayList<>();
        for (Date day : days) labels.add(WheelDayPicker.dayLabel(getContext(), day));
        WheelDayPicker.setEntries(dayWheel, labels);
        showTimesOf(0, 0);
        timetableOpened = false;
        if (initializationListener != null) initializationListener.run();
    }

    public void setPickerInitializationFinishedListener(Runnable listener) {
        this.initializationListener = listener;
    }

    public void setScheduleListener(ScheduleChangeListener listener) {
        this.listener = listener;
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    public void setRecurringType(RecurringType recurringType) {
        this.recurringType = recurringType;
    }

    /** The chosen timeslot as a schedule; null for "now" or when there are no timeslots. */
    public RideSchedule getRideSchedule() {
        Date slot = selectedSlot();
        if (slot == null || isNow(slot)) return null;
        RideSchedule schedule = new RideSchedule();
        schedule.setStartTime(slot);
        schedule.setEndTime(new Date(slot.getTime() + durationMs));
        schedule.setFormattedTime(slotLabel(slot));
        schedule.setTimeSlotFormatType(formatType);
        schedule.setTimeSlotsOffset(offsetMs);
        schedule.setRecurringSeriesType(recurringType);
        return schedule;
    }

    /**
     * Selects the timeslot that holds the moment (ms): "Now" for a moment already passed when it is
     * offered, else the slot containing it, else the first later slot, else the last slot.
     */
    public void setSelectedTime(long millis) {
        if (slots.isEmpty()) return;
        if (isNow(days.get(0)) && millis <= System.currentTimeMillis()) {
            select(0, 0);
            return;
        }
        int[] found = null;
        for (int d = 0; d < slots.size() && found == null; d++) {
            for (int s = 0; s < slots.get(d).size(); s++) {
                Date slot = slots.get(d).get(s);
                if (!isNow(slot) && slot.getTime() + durationMs > millis) {
                    found = new int[]{d, s};
                    break;
                }
            }
        }
        if (found == null) found = new int[]{slots.size() - 1, slots.get(slots.size() - 1).size() - 1};
        select(found[0], found[1]);
    }

    /** Moves to the day of the moment (ms), keeping the time position where that day has it. */
    public void setSelectedDay(long millis) {
        int day = dayIndexOf(new Date(millis));
        if (day != -1) select(day, Math.min(timeWheel.getValue(), slots.get(day).size() - 1));
    }

    /** The chosen day (today for "now"). */
    public Date getSelectedDay() {
        return days.isEmpty() || isNow(days.get(dayWheel.getValue())) ? new Date() : days.get(dayWheel.getValue());
    }

    /** The chosen timeslot's start (the current moment for "now"). */
    public Date getDate() {
        Date slot = selectedSlot();
        return slot == null || isNow(slot) ? new Date() : slot;
    }

    /** The days that have timeslots. */
    public List<Date> getDays() {
        List<Date> result = new ArrayList<>();
        for (Date day : days) if (!isNow(day)) result.add(day);
        return result;
    }

    public Date getFirstAvailableDate() {
        List<Date> all = realSlots();
        return all.isEmpty() ? null : all.get(0);
    }

    public Date getLastAvailableTimeSlot() {
        List<Date> all = realSlots();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public Date getLastAvailableDay() {
        List<Date> result = getDays();
        return result.isEmpty() ? null : result.get(result.size() - 1);
    }

    /** A series end date from a day: that day's last timeslot (the date itself when the day has none). */
    public Date resolveDate(Date date) {
        if (date == null) return null;
        int day = dayIndexOf(date);
        return day == -1 ? date : slots.get(day).get(slots.get(day).size() - 1);
    }

    /** Reports the chosen schedule to the listener again. */
    public void refresh() {
        if (listener != null) listener.onScheduleChanged(getRideSchedule());
    }

    /** Stops reporting: the picker's screen is going away. */
    public void release() {
        listener = null;
        initializationListener = null;
    }

    public void setTextSize(int pixels) {
        dayWheel.setTextSize(pixels);
        timeWheel.setTextSize(pixels);
    }
}

/*
 * Draws one month as a seven-column grid: a row of weekday names, blank cells up to the month's
 * first weekday, then one cell per day. Each day cell carries its Date as a tag. rideDays holds
 * day keys of ride openings, and selectedDate holds the picked day; style reads both to colour
 * each cell. setRides fills rideDays and redraws, header arrows move displayedMonth and redraw,
 * and day clicks restyle the cells in place.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import bubble.dan.R;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.listeners.CalendarListener;
import via.rider.util.DateFormatUtils;

/**
 * A month of days from this month on, the days with rides marked. Clicking a day picks it (or unpicks
 * the picked one) and tells the listener.
 */
public class RidesCalendar extends LinearLayout {
    private final TextView monthTitle;
    private final TextView previousMonth;
    private final GridLayout days;
    /**
     * Holds keys in yyyyMMdd form (see dayKey), so each day matches by calendar day whatever its
     * time of day.
     */
    private final Set<String> rideDays = new HashSet<>();
    /**
     * Always points at midnight on the first day of the shown month. render relies on this to walk
     * the days from day 1.
     */
    private Calendar displayedMonth;
    private Date selectedDate;
    private CalendarListener listener;

    public RidesCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        // Keeps the previous arrow in a field so render can disable it. The next arrow is not kept
        // and is never disabled.
        previousMonth = headerButton("‹", -1);
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(previousMonth);
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(headerButton("›", 1));
        addView(header);
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
        showMonth(new Date());
    }

    private TextView headerButton(String text, int months) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setPadding(32, 16, 32, 16);
        button.setOnClickListener(v -> {
            // Moves by whole months from day 1, so the day of month never overflows. From a 31st,
            // adding a month could roll into a later month.
            displayedMonth.add(Calendar.MONTH, months);
            render();
        });
        return button;
    }

    private static String dayKey(Date date) {
        // Uses the US locale so the key has the same digits on every device. A new formatter is
        // made per call, since SimpleDateFormat keeps state.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    private void showMonth(Date date) {
        displayedMonth = Calendar.getInstance();
        displayedMonth.setTime(date);
        // Clears the day and the time so displayedMonth is the month's first instant. See the
        // field above.
        displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
        for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) displayedMonth.set(field, 0);
        render();
    }

    private void render() {
        Calendar now = Calendar.getInstance();
        // Compares months as year * 12 + month. December of one year gives year * 12 + 11, and
        // January of the next gives (year + 1) * 12, one more. So the arrow is enabled only after
        // the current month.
        previousMonth.setEnabled(displayedMonth.get(Calendar.YEAR) * 12 + displayedMonth.get(Calendar.MONTH)
                > now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(displayedMonth.getTime()));
        // Rebuilds the whole grid, including the weekday header, on every render.
        days.removeAllViews();
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        int first = displayedMonth.getFirstDayOfWeek();
        // getShortWeekdays is indexed 1 to 7 from Sunday. With Monday as the first weekday (2), i
        // = 0 gives index 2 (Monday) and i = 6 gives (1 + 6) % 7 + 1 = 1 (Sunday).
        for (int i = 0; i < 7; i++) days.addView(cell(names[(first - 1 + i) % 7 + 1]));
        Calendar day = (Calendar) displayedMonth.clone();
        // Counts blank cells before day 1. A month starting on Sunday (1), with Monday (2) as the
        // first weekday, gives (1 - 2 + 7) % 7 = 6 blanks.
        for (int i = 0; i < (day.get(Calendar.DAY_OF_WEEK) - first + 7) % 7; i++) days.addView(cell(""));
        // Works on a clone and stops when the month changes, so displayedMonth stays on day 1.
        for (; day.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH); day.add(Calendar.DAY_OF_MONTH, 1)) {
            Date date = day.getTime();
            TextView view = cell(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            // Only day cells get a tag. Header and blank cells keep a null tag, which onDayClicked
            // uses to skip them.
            view.setTag(date);
            view.setSelected(DateFormatUtils.isSameDay(date, selectedDate));
            view.setOnClickListener(v -> onDayClicked(view, date));
            style(view);
            days.addView(view);
        }
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        // A width of 0 with column weight 1 shares the grid's width equally among the seven
        // columns. The height is a fixed 40 dp.
        params.width = 0;
        params.height = (int) (40 * getResources().getDisplayMetrics().density);
        view.setLayoutParams(params);
        return view;
    }

    private void style(TextView view) {
        // Must only be given day cells, since it casts the tag to a Date.
        boolean hasRide = rideDays.contains(dayKey((Date) view.getTag()));
        view.setTypeface(hasRide ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The selected colour wins over the ride colour. A background of 0 is fully transparent.
        view.setBackgroundColor(view.isSelected() ? ContextCompat.getColor(getContext(), R.color.calendar_selected_day)
                : hasRide ? ContextCompat.getColor(getContext(), R.color.calendar_ride_day) : 0);
        // Selected cells get white text, and all other cells a fixed dark grey.
        view.setTextColor(view.isSelected() ? 0xFFFFFFFF : 0xFF212121);
    }

    private void onDayClicked(TextView view, Date date) {
        // Clicking the picked day unpicks it and sets selectedDate to null. Clicking another day
        // moves the pick there.
        boolean select = !view.isSelected();
        selectedDate = select ? date : null;
        // Restyles the existing day cells instead of calling render, so the grid is not rebuilt on
        // each click.
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView other = (TextView) days.getChildAt(i);
            if (other.getTag() != null) {
                other.setSelected(other == view && select);
                style(other);
            }
        }
        if (listener != null) listener.onDayClicked(view, date, true);
    }

    public void setDayClickListener(CalendarListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the rides' days. With select, the date becomes the picked day; the month shown is the given
     * month, else (when a day is picked or nothing was shown) the date's month.
     */
    public void setRides(List<PrescheduledRecurringSeriesRide> rides, Date date, Date month, boolean select) {
        // Replaces the ride days on each call; rides from an earlier call are not kept.
        rideDays.clear();
        for (PrescheduledRecurringSeriesRide ride : rides) {
            Long opening = ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
            // The opening time is in seconds and is multiplied by 1000 in long arithmetic to make
            // a Date. Rides without one mark no day.
            if (opening != null) rideDays.add(dayKey(new Date(opening * 1000)));
        }
        // Without select, or with a null date, the current pick is kept.
        if (select && date != null) selectedDate = date;
        // A given month wins. Otherwise a picked date's month is shown. Otherwise the same month
        // is redrawn so the new ride days appear.
        if (month != null || (select && date != null)) {
            showMonth(month != null ? month : date);
        } else {
            render();
        }
    }

    /** The picked day, or null. */
    public Date getSelectedDate() {
        return selectedDate;
    }
}

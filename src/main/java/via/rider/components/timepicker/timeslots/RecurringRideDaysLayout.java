/*
 * Builds seven day checkboxes in the locale's week order and reports the checked days to one
 * listener. Days are numbered as Calendar.DAY_OF_WEEK throughout. A silent flag keeps changes made
 * by code from reaching the listener.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The weekdays a custom daily ride repeats on: one toggle per day (Calendar.DAY_OF_WEEK values), only
 * the service's operating days enabled.
 */
public class RecurringRideDaysLayout extends LinearLayout {
    /**
     * Indexed by day number minus one (Sunday at 0), whatever order the boxes have on screen.
     */
    private final CheckBox[] dayViews = new CheckBox[7];
    private OnDaysSelectedListener listener;
    private boolean silent;

    public interface OnDaysSelectedListener {
        void onDaysSelected(List<Integer> days);
    }

    public RecurringRideDaysLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Rotates from the locale's first weekday: with first = 2 (Monday), i = 0 gives 2 and
            // i = 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            int day = (first - 1 + i) % 7 + 1;
            CheckBox view = new CheckBox(context);
            // The short weekday names array is indexed by the same day numbers.
            view.setText(names[day]);
            view.setOnCheckedChangeListener((button, checked) -> {
                if (!silent && listener != null) listener.onDaysSelected(getSelectedDays());
            });
            dayViews[day - 1] = view;
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            // Collects days in ascending number order, Sunday first, whatever the screen order.
            if (dayViews[day - 1].isChecked()) days.add(day);
        }
        return days;
    }

    private void setSilently(List<Integer> days) {
        // Set around the loop so each checkbox change skips the listener; with null, every day is
        // cleared.
        silent = true;
        for (int day = 1; day <= 7; day++) dayViews[day - 1].setChecked(days != null && days.contains(day));
        silent = false;
    }

    public void setOnDaysSelectedListener(OnDaysSelectedListener listener) {
        this.listener = listener;
    }

    /** Only these days can be picked (all when null); others are unpicked. */
    public void setOperatingDays(List<Integer> days) {
        for (int day = 1; day <= 7; day++) {
            boolean operating = days == null || days.contains(day);
            dayViews[day - 1].setEnabled(operating);
            // This uncheck is not silenced, so the listener hears it if the day was picked.
            if (!operating) dayViews[day - 1].setChecked(false);
        }
    }

    public void setSelectedDays(List<Integer> days) {
        setSilently(days);
    }

    /** Picks the weekday of the date. */
    public void selectDayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dayViews[calendar.get(Calendar.DAY_OF_WEEK) - 1].setChecked(true);
    }

    public void clearSelection() {
        setSilently(null);
    }
}

/*
 * Shows a wheel of the given bookable days, preselects the current end date when one exists, and
 * reports the chosen day only when OK is pressed.
 */
package via.rider.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;
import java.util.List;

import bubble.dan.R;
import via.rider.components.timepicker.timeslots.WheelDayPicker;

/** Asks on which of the bookable days a repeating ride should end. */
public class EndDatePickerDialog extends AlertDialog {
    public interface OnEndDateSelectedListener {
        void onEndDateSelected(Date endDate);
    }

    public EndDatePickerDialog(Context context, List<Date> days, Date endDate, OnEndDateSelectedListener listener) {
        super(context);
        setTitle(R.string.scheduler_end_date_dialog_title);
        WheelDayPicker picker = new WheelDayPicker(context);
        picker.setDays(days);
        // With a null end date the wheel keeps its own default position.
        if (endDate != null) picker.setItemByTimestamp(endDate.getTime());
        setView(picker);
        // The wheel is read when OK is clicked, so the date reported is the one showing at that
        // moment.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> listener.onEndDateSelected(picker.getCurrentDate()));
        // Cancel closes the dialog without calling the listener.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> { });
    }
}

/*
 * setOptions stores the offered options and labels each one through RecurringOptionAdapter with
 * the ride date. It then fills the wheel through WheelDayPicker.setEntries, which selects the
 * first entry, and moves the selection to the requested type if that type is offered. When the
 * rider scrolls, the listener gets the option at the new position. getSelectedItem reads the same
 * list at the wheel's value.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.adapters.RecurringOptionAdapter;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;

/** A wheel of the repeat options the service offers; a weekly one names the ride's weekday. */
public class WheelRepeatPicker extends NumberPicker {
    /**
     * Held in the same order as the wheel's entries, so the wheel value indexes it directly.
     */
    private final List<RecurringOption> options = new ArrayList<>();
    private RepeatOptionListener listener;

    public interface RepeatOptionListener {
        void onRepeatOptionSelected(RecurringOption option);
    }

    public WheelRepeatPicker(Context context) {
        this(context, null);
    }

    public WheelRepeatPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the inner text field, as the day wheel does, so the rider picks by
        // scrolling.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldValue, newValue) -> {
            // The empty wheel shows one blank entry at 0, and the empty check keeps options.get(0)
            // from throwing.
            if (listener != null && !options.isEmpty()) listener.onRepeatOptionSelected(options.get(newValue));
        });
        // Gives the wheel a blank 0..0 entry until setOptions is called.
        WheelDayPicker.setEntries(this, new ArrayList<>());
    }

    public void setOptions(List<RecurringOption> options, RecurringType selected, Date date) {
        this.options.clear();
        this.options.addAll(options);
        List<String> labels = new ArrayList<>();
        for (RecurringOption option : options) {
            labels.add(RecurringOptionAdapter.label(getContext(), option, date));
        }
        WheelDayPicker.setEntries(this, labels);
        // This runs after setEntries has reset the wheel to 0, so if the requested type is not
        // offered, the first option stays selected.
        setSelectedItem(selected);
    }

    public RecurringOption getSelectedItem() {
        return options.isEmpty() ? null : options.get(getValue());
    }

    public void setSelectedItem(RecurringType type) {
        RecurringOption option = getOption(type);
        // setValue here does not notify the RepeatOptionListener; only the rider's scrolls do.
        if (option != null) setValue(options.indexOf(option));
    }

    /** The option of that type, or null when the service does not offer it. */
    public RecurringOption getOption(RecurringType type) {
        for (RecurringOption option : options) {
            // When several options share a type, the first one in the list wins.
            if (option.getType() == type) return option;
        }
        return null;
    }

    public void setRepeatOptionSelectionListener(RepeatOptionListener listener) {
        this.listener = listener;
    }
}

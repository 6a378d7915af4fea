/*
 * Shows recurrence options as a single-choice list, checks the one whose type equals selectedType
 * and reports taps to OnRecurringOptionListener. Labels come from the static label method, which
 * can also be called without an adapter. A tap does not move the check; showing a different
 * selection needs a new adapter with another selectedType.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import bubble.dan.R;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.util.DateFormatUtils;

/** The repeat options as a list to pick from; a weekly option names the ride's weekday. */
public class RecurringOptionAdapter extends RecyclerView.Adapter<RecurringOptionAdapter.OptionHolder> {
    private final List<RecurringOption> options;
    /**
     * May be null, in which case only an option whose type is also null would be checked.
     */
    private final RecurringType selectedType;
    /**
     * Used only to name the weekday in labels; null leaves the weekday out.
     */
    private final Date date;
    private final OnRecurringOptionListener listener;

    public interface OnRecurringOptionListener {
        void onRecurringOptionSelected(RecurringOption option);
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        OptionHolder(View itemView) {
            super(itemView);
        }
    }

    public RecurringOptionAdapter(List<RecurringOption> options, RecurringType selectedType, Date date, OnRecurringOptionListener listener) {
        this.options = options;
        this.selectedType = selectedType;
        this.date = date;
        this.listener = listener;
    }

    /** The option's title; a weekly one also names the weekday of the date. */
    public static String label(Context context, RecurringOption option, Date date) {
        // equals is called on the constant, so an option with a null type gets the plain title.
        // Only a RecurringType.W option with a non-null date gets the formatted label, with the
        // title and the day name as its two arguments.
        return RecurringType.W.equals(option.getType()) && date != null ?
                context.getString(R.string.scheduler_repeat_on_day, option.getTitle(), DateFormatUtils.formatDayOfWeek(date)) :
                option.getTitle();
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform single-choice layout has a CheckedTextView as its root, which
        // onBindViewHolder casts to.
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        RecurringOption option = options.get(position);
        CheckedTextView view = (CheckedTextView) holder.itemView;
        view.setText(label(view.getContext(), option, date));
        view.setChecked(option.getType() == selectedType);
        view.setOnClickListener(v -> listener.onRecurringOptionSelected(option));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}

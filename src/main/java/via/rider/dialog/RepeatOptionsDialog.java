/*
 * Lists the recurring options in a RecyclerView built in code and has no buttons. A tap reaches
 * the listener through the adapter, and the dialog stays open until the listener, or the holder of
 * the dialog, calls close.
 */
package via.rider.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import bubble.dan.R;
import via.rider.adapters.RecurringOptionAdapter;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;

/** Asks how the ride should repeat; the choice goes to the listener, which closes the dialog. */
public class RepeatOptionsDialog extends AlertDialog {
    public RepeatOptionsDialog(Context context, RecurringOptionAdapter.OnRecurringOptionListener listener, RecurringType selectedType,
                               Date date, List<RecurringOption> options) {
        super(context);
        setTitle(R.string.scheduler_repeat_dialog_title);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives the current type and the ride date alongside the options. What it
        // marks or formats with them happens inside the adapter.
        list.setAdapter(new RecurringOptionAdapter(options, selectedType, date, listener));
        setView(list);
    }

    /**
     * Public wrapper for dismiss, so code holding the dialog can close it after handling a choice.
     */
    public void close() {
        dismiss();
    }
}

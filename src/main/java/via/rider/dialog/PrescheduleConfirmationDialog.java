/*
 * Shows the title and message from a prescheduled ride response with a single OK button. The
 * caller decides whether back or outside taps may dismiss it.
 */
package via.rider.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import bubble.dan.R;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;

/** Confirms a prescheduled booking or edit with the backend's title and message. */
public class PrescheduleConfirmationDialog extends AlertDialog {
    public PrescheduleConfirmationDialog(Context context, PrescheduledRecurringRideResponse response, boolean cancelable) {
        super(context);
        setTitle(response.getTitle());
        setMessage(response.getMessage());
        setCancelable(cancelable);
        // The no-op listener still closes the dialog, because AlertDialog buttons dismiss it after
        // they are clicked.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> { });
    }
}

/*
 * Asks before removing the profile. Remove runs the caller's runnable, and cancel only closes the
 * dialog; nothing else happens.
 */
package via.rider.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import bubble.dan.R;

/** Asks whether to remove the business profile; confirming runs the removal. */
public class RemoveProfileDialog extends AlertDialog {
    public RemoveProfileDialog(Context context, Runnable onRemove) {
        super(context);
        setMessage(context.getString(R.string.remove_profile_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.remove), (dialog, which) -> onRemove.run());
        // An AlertDialog button already dismisses the dialog, so the explicit dismiss only repeats
        // that.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> dismiss());
    }
}

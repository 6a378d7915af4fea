package via.rider.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Asks whether an action on a ride of a series applies to all its rides (yes) or to this ride only (no). */
public class EditSeriesScopeDialog extends AlertDialog {
    public interface OnEditScopeListener {
        void onEditSingle();

        void onEditAll();
    }

    public EditSeriesScopeDialog(Context context, OnEditScopeListener listener, String message, String yesExplanation,
                                 String noExplanation, int iconRes) {
        super(context);
        if (iconRes != 0) setIcon(iconRes);
        setMessage(message);
        setButton(BUTTON_POSITIVE, yesExplanation, (dialog, which) -> listener.onEditAll());
        setButton(BUTTON_NEGATIVE, noExplanation, (dialog, which) -> listener.onEditSingle());
    }
}

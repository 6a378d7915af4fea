package via.rider.components;

import android.app.Dialog;

/** A dialog that waits its turn in a DialogQueue: shown on demand, reporting its own dismissal. */
public class DialogComponent {
    private final Dialog dialog;

    public interface OnDismissListener {
        void onDismiss(DialogComponent dialog);
    }

    public DialogComponent(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dialog.setOnDismissListener(d -> listener.onDismiss(this));
    }
}

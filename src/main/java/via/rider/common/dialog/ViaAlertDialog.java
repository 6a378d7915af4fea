package via.rider.common.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

/** A simple alert (title, message, button) a view model asks the screen to show; once shown it holds its dialog. */
public class ViaAlertDialog {
    private final String title;
    private final String message;
    private final String buttonText;
    private AlertDialog dialog;

    public ViaAlertDialog(String title, String message, String buttonText) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void attach(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** The same alert: same title and message. */
    public boolean isSameAs(ViaAlertDialog other) {
        return other != null && Objects.equals(title, other.title) && Objects.equals(message, other.message);
    }

    public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) dialog.setOnDismissListener(listener);
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}

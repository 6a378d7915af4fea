/*
 * Builds an AlertDialog from an alert's title, message and button text and shows it at once. The
 * shown dialog is attached back to the same alert object, which is then returned.
 */
package via.rider.common.factory;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import via.rider.common.dialog.ViaAlertDialog;

/** Shows a view model's alert on the screen. */
public class AlertDialogFactory {
    public static ViaAlertDialog create(Activity activity, ViaAlertDialog alert) {
        // The positive button has no listener, so tapping it just dismisses the dialog. Attaching
        // the dialog lets the alert later report isVisible and dismiss it.
        alert.attach(new AlertDialog.Builder(activity).setTitle(alert.getTitle()).setMessage(alert.getMessage())
                .setPositiveButton(alert.getButtonText(), null).show());
        return alert;
    }
}

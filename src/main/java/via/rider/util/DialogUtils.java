/*
 * The plain message, error and no-connection overloads all funnel through showDialog into the full
 * showConfirmationDialog, which builds the dialog with AlertDialog.Builder, shows it and returns
 * it. The phone-verification and announcement dialogs are built separately. Defaults come from
 * string resources along the way: ok for the button, error_dialog_title for errors, and the
 * no_connection texts for connectivity. Dialogs that go through showDialog cannot be cancelled,
 * because it passes false for cancelable.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import bubble.dan.R;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.listeners.ProgressListener;

/**
 * The app's alert dialogs: a message, an error, a confirmation, no connection, and an API error.
 * A button's listener (if any) is called with the dialog and the button; the dialog closes either way.
 */
public class DialogUtils {

    public static AlertDialog showMessage(Context context, String message) {
        // With no listener, tapping OK only closes the dialog.
        return showMessage(context, message, null);
    }

    public static AlertDialog showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        return showMessage(context, message, context.getString(R.string.ok), listener);
    }

    public static AlertDialog showMessage(Context context, String message, String buttonText,
                                          DialogInterface.OnClickListener listener) {
        // The title is null, so the dialog shows only its message and button.
        return showDialog(context, null, message, buttonText, listener);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String buttonText) {
        return showDialog(context, title, message, buttonText, null);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String buttonText,
                                         DialogInterface.OnClickListener listener) {
        // No negative text or listener is passed and cancelable is false, so the rider must press
        // the single button to leave.
        return showConfirmationDialog(context, title, message, buttonText, listener, null, null, false);
    }

    public static AlertDialog showErrorDialog(Context context, String message) {
        return showErrorDialog(context, message, null);
    }

    public static AlertDialog showErrorDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // The title always comes from error_dialog_title and the button from ok; only the message
        // and the listener vary.
        return showDialog(context, context.getString(R.string.error_dialog_title), message,
                context.getString(R.string.ok), listener);
    }

    /** An error dialog with the text the backend wrote for the rider, or a generic server error. */
    public static AlertDialog showApiErrorDialog(Context context, Throwable error, DialogInterface.OnClickListener listener) {
        // Only an APIError carries frontend text. Any other throwable, or an APIError whose text
        // is null or empty, falls back to error_server; for example, a plain IOException shows the
        // generic server message.
        String text = error instanceof APIError ? ((APIError) error).getFrontendError() : null;
        return showErrorDialog(context, TextUtils.isEmpty(text) ? context.getString(R.string.error_server) : text, listener);
    }

    public static AlertDialog showNoConnectionDialog(Context context) {
        return showNoConnectionDialog(context, null);
    }

    public static AlertDialog showNoConnectionDialog(Context context, DialogInterface.OnClickListener listener) {
        return showDialog(context, context.getString(R.string.no_connection_title),
                context.getString(R.string.no_connection_message), context.getString(R.string.ok), listener);
    }

    public static AlertDialog showConfirmationDialog(Context context, String message,
                                                     String positiveText, DialogInterface.OnClickListener positiveListener,
                                                     String negativeText, DialogInterface.OnClickListener negativeListener,
                                                     boolean cancelable) {
        // Same as the titled form, with a null title.
        return showConfirmationDialog(context, null, message, positiveText, positiveListener, negativeText,
                negativeListener, cancelable);
    }

    public static AlertDialog showConfirmationDialog(Context context, String title, String message,
                                                     String positiveText, DialogInterface.OnClickListener positiveListener,
                                                     String negativeText, DialogInterface.OnClickListener negativeListener,
                                                     boolean cancelable) {
        // The builder applies the arguments as given, and show() both creates and displays the
        // dialog, so callers receive a visible dialog they may dismiss later.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * The phone could not be verified: the error, an OK button (the listener) and a button that writes to
     * support with the given text, the progress listener bracketing the opening of the mail app.
     */
    public static AlertDialog showPhoneVerificationDialog(Context context, String supportText, PhoneVerificationGeneralError error,
                                                          ProgressListener progressListener, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(TextUtils.isEmpty(error.getMessage()) ? context.getString(R.string.error_server) : error.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .setNeutralButton(R.string.contact_support, (dialog, which) -> {
                    // The onStart and onFinish calls bracket the attempt to open a mail app,
                    // including the failure path, so the progress indicator is closed whether or
                    // not a mail app opened.
                    progressListener.onStart();
                    try {
                        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps.
                        // The support text goes in EXTRA_TEXT, and no recipient address is filled
                        // in.
                        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_TEXT, supportText));
                    } catch (ActivityNotFoundException e) {
                        // Thrown when no installed app handles mailto:, in which case the rider
                        // sees an error dialog instead.
                        showErrorDialog(context, context.getString(R.string.couldnt_start_email_app));
                    }
                    progressListener.onFinish();
                })
                .show();
    }

    /** An announcement of the given kind; the progress view (if any) is hidden while the rider reads it. */
    public static AlertDialog showAnnouncementDialog(Activity activity, Announcement announcement, DefaultAnnouncementDialog.AnnouncementType type,
                                                     DefaultAnnouncementDialog.AnnouncementListener listener, View progressView) {
        // The progress view is hidden before the dialog is shown, so it does not stay visible
        // behind the announcement; a null view is skipped.
        if (progressView != null) progressView.setVisibility(View.GONE);
        return new DefaultAnnouncementDialog(activity, type, announcement, listener).show();
    }
}

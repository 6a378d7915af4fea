/*
 * Bundles an error with three Boolean callbacks for the view; all four fields are final and set
 * only by the constructor, which checks none of them for null. Nothing here calls the callbacks,
 * so which one fires, and with what Boolean, is left to the code that reads this payload.
 */
package via.rider.statemachine.viewaction;

import via.rider.infra.interfaces.ActionCallback;

/** An error to show as its announcement (OK / dismiss) or, without one, as an error dialog. */
public class AnnouncementUtilsPayload {
    private final Throwable error;
    private final ActionCallback<Boolean> onConfirm;
    private final ActionCallback<Boolean> onDismiss;
    private final ActionCallback<Boolean> onErrorDialogClosed;

    public AnnouncementUtilsPayload(Throwable error, ActionCallback<Boolean> onConfirm, ActionCallback<Boolean> onDismiss,
                                    ActionCallback<Boolean> onErrorDialogClosed) {
        this.error = error;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.onErrorDialogClosed = onErrorDialogClosed;
    }

    public Throwable getError() {
        return error;
    }

    public ActionCallback<Boolean> getOnConfirm() {
        return onConfirm;
    }

    public ActionCallback<Boolean> getOnDismiss() {
        return onDismiss;
    }

    public ActionCallback<Boolean> getOnErrorDialogClosed() {
        return onErrorDialogClosed;
    }
}

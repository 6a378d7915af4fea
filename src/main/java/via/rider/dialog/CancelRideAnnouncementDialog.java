/*
 * Builds a cancellation announcement with no announcement type. Confirmation is tied to the
 * cancel-prescheduled-ride button rather than to the first button.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** A ride cancellation announcement: its cancel-ride button confirms. */
public class CancelRideAnnouncementDialog extends DefaultAnnouncementDialog {
    public CancelRideAnnouncementDialog(Activity activity, Announcement announcement, AnnouncementListener listener) {
        super(activity, null, announcement, listener);
    }

    /**
     * If no button carries this action, the dialog has no confirming button.
     */
    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE;
    }
}

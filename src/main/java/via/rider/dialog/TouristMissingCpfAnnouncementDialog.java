/*
 * Builds the missing tax id announcement with the caller's type. The confirming button is the one
 * whose action is OK, even when it is not listed first.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** An announcement that a tax id is missing: its OK button confirms. */
public class TouristMissingCpfAnnouncementDialog extends DefaultAnnouncementDialog {
    public TouristMissingCpfAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, type, announcement, listener);
    }

    /**
     * When no button carries OK, the first non-matching button becomes negative.
     */
    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return AnnouncementButtonAction.OK;
    }
}

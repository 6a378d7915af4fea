/*
 * Builds the terms announcement with no type. The button whose action accepts the terms confirms,
 * and any other button or a cancel reports cancellation.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** New terms and conditions: the accept button confirms. */
public class TermsAnnouncementDialog extends DefaultAnnouncementDialog {
    public TermsAnnouncementDialog(Activity activity, Announcement announcement, AnnouncementListener listener) {
        super(activity, null, announcement, listener);
    }

    /**
     * Without an accept button the dialog offers no confirming choice.
     */
    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS;
    }
}

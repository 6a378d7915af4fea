/*
 * Builds a link announcement. The button whose action opens a URL confirms, and every other button
 * or a cancel reports cancellation to the listener.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** An announcement with a link: its open-url button confirms. */
public class UrlAnnouncementDialog extends DefaultAnnouncementDialog {
    public UrlAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, type, announcement, listener);
    }

    /**
     * Matching is by action, so the button order does not matter.
     */
    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return AnnouncementButtonAction.OPEN_URL;
    }
}

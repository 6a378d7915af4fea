/*
 * Builds a login announcement that keeps the caller's type and listener. The confirming button is
 * the one whose action opens the login screen, not simply the first one.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** An announcement asking the rider to log in: its login button confirms. */
public class LoginScreenAnnouncementDialog extends DefaultAnnouncementDialog {
    public LoginScreenAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, type, announcement, listener);
    }

    /**
     * If several buttons carry this action, the last one set becomes the positive button.
     */
    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return AnnouncementButtonAction.OPEN_LOGIN_SCREEN;
    }
}

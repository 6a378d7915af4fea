package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** An announcement asking the rider to log in with their organisation: its SSO login button confirms. */
public class SsoLoginAnnouncementDialog extends DefaultAnnouncementDialog {
    public SsoLoginAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, type, announcement, listener);
    }

    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return AnnouncementButtonAction.OPEN_SSO_LOGIN;
    }
}

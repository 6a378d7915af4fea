package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** The announcement that a subscription is required; its open-subscription-form button confirms, and every button's action is handed on. */
public class SubscriptionDialog extends AnnouncementDialog {
    public SubscriptionDialog(Activity activity, Announcement announcement, ActionHandler actionHandler) {
        super(activity, announcement, null, null, actionHandler);
    }

    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM;
    }
}

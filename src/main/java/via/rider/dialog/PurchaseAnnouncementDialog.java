package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/** An offer to buy ride credit or a pass: the purchase button of its type confirms. */
public class PurchaseAnnouncementDialog extends DefaultAnnouncementDialog {
    private final AnnouncementType type;

    public PurchaseAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, type, announcement, listener);
        this.type = type;
    }

    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return type == AnnouncementType.VIA_PASS ? AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM : AnnouncementButtonAction.OPEN_PURCHASE_CREDIT;
    }
}

/*
 * Adds the confirm/cancel listener contract to the base announcement dialog. It passes a null
 * action handler, so clicks only reach the listener, and button actions are not handed on.
 * Subclasses choose which button confirms.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;

/** An announcement dialog that reports whether the rider confirmed it or cancelled it. */
public class DefaultAnnouncementDialog extends AnnouncementDialog {
    public enum AnnouncementType {
        SSO_LOGIN, RIDE_CREDIT, VIA_PASS, RIDER_MISSING_CPF, TOURIST_MISSING_CPF, SKIP_BILLING_PROPOSAL, SKIP_BILLING_PURCHASE
    }

    public interface AnnouncementListener {
        void onConfirmed();

        void onCancelled();
    }

    /**
     * The type goes to the base constructor along with the listener.
     */
    public DefaultAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, announcement, type, listener, null);
    }
}

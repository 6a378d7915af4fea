package via.rider.util;

import androidx.core.app.NotificationManagerCompat;

import com.leanplum.Leanplum;
import com.leanplum.callbacks.InboxChangedCallback;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.InboxCountChangedEvent;

/**
 * The inbox badge: the inbox's unread count, and the app's notifications that badge its icon. Every
 * change of the inbox is posted on the app event bus as an InboxCountChangedEvent.
 */
public class NotificationBadgeUtils {
    static {
        Leanplum.getInbox().addChangedHandler(new InboxChangedCallback() {
            @Override
            public void inboxChanged() {
                ViaRiderApplication.getInstance().getEventBus().post(new InboxCountChangedEvent());
            }
        });
    }

    public static int getUnreadCount() {
        return Leanplum.getInbox().unreadCount();
    }

    /** Clears the notifications shown for the inbox, and with them the badge on the app icon. */
    public static void hideBadge() {
        NotificationManagerCompat.from(ViaRiderApplication.getInstance()).cancelAll();
    }
}

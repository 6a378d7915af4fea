/*
 * Shows the Leanplum inbox messages in a list and keeps the list, the badges and analytics in step
 * with what the user does. On creation it registers on the app event bus and clears the in-app and
 * launcher badges. It then posts an InboxCountChangedEvent, forces a Leanplum content update,
 * wires the RecyclerView to an InboxAdapter and logs an impression. Reading a message, or
 * confirming its deletion, changes it in Leanplum and then calls refreshInbox, which reloads the
 * messages and switches between the list and the empty-state layout. Count-change events refresh
 * the list only while the activity is resumed, and onDestroy unregisters from the bus.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bubble.dan.R;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.adapters.InboxAdapter;
import via.rider.eventbus.event.InboxCountChangedEvent;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.AppThemeManager;
import via.rider.util.NotificationBadgeUtils;
import via.rider.util.DialogUtils;

public class InboxActivity extends BaseRiderActivity implements InboxAdapter.InboxItemListener {
    private static final ViaLogger logger = ViaLogger.getLogger(InboxActivity.class);

    /**
     * Backing list handed to the adapter at creation; refreshInbox replaces it with the list
     * Leanplum returns.
     */
    private ArrayList<LeanplumInboxMessage> messages = new ArrayList<>();
    private InboxAdapter inboxAdapter;

    private RecyclerView inboxRecyclerView;
    private RelativeLayout emptyInboxLayout;
    private ImageView emptyInboxImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the post below and unregistered in onDestroy, so subscription matches
        // the activity's lifetime.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        logger.debug("INBOX_CHECK_BADGE, Hide for starters, InboxActivity");
        // Opening the inbox sets the badge to zero both in the app and on the launcher icon, then
        // tells other subscribers that the count changed.
        NotificationBadgeUtils.hideBadge();
        ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);
        ViaRiderApplication.getInstance().getEventBus().post(new InboxCountChangedEvent());

        logger.debug("INBOX_CHECK, start InboxActivity");

        Leanplum.forceContentUpdate();

        emptyInboxLayout = (RelativeLayout) findViewById(R.id.rlEmptyInbox);
        emptyInboxImage = (ImageView) findViewById(R.id.ivEmpty);
        emptyInboxImage.setImageResource(AppThemeManager.INSTANCE.getEmptyStateImageRes());
        inboxRecyclerView = (RecyclerView)findViewById(R.id.inboxRecyclerView) ;
        inboxRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        inboxAdapter = new InboxAdapter(this, messages, this);
        inboxRecyclerView.setAdapter(inboxAdapter);
        // refreshInbox reads inboxAdapter, so it can only run after the adapter is created and
        // attached.
        refreshInbox();
        // Read after the refresh and captured by the anonymous map below, which needs an
        // effectively final local.
        int unreadCount = NotificationBadgeUtils.getUnreadCount();
        AnalyticsLogger.logCustomProperty(
                "notification_center_impression", MParticle.EventType.Navigation,
                new HashMap<String, String>() {{
                    put("unread_notifications_ctr", String.valueOf(unreadCount));
                    put("total_notifications_ctr", String.valueOf(Leanplum.getInbox().count()));
                }});
        logger.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_IMPRESSION = " + unreadCount);
    }

    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangedEvent event) {
        logger.debug("INBOX_CHECK, onInboxCountChange Inbox = " + NotificationBadgeUtils.getUnreadCount());

        // Events can arrive while the activity is paused or stopped; the list is refreshed only
        // while it is resumed.
        if (isResumed)
            refreshInbox();
    }

    @Override
    public void onItemDelete(LeanplumInboxMessage message) {
        // Only the yes button removes the message; the no button just logs.
        DialogUtils.showConfirmationDialog(
                this,
                getString(R.string.app_inbox_sure_want_to_delete),
                getString(R.string.yes),
                (dialog, which) -> {
                    onRemoveConfirmed(message, dialog, which);
                },
                getString(R.string.no),
                (dialog, which) -> {
                    logger.debug("INBOX_CHECK, onItemRemove = NO");
                },
                false);
    }

    @Override
    public void onItemClick(LeanplumInboxMessage inboxMessage) {

    }

    private void onRemoveConfirmed(LeanplumInboxMessage message, DialogInterface dialog, int which) {
        logger.debug("INBOX_CHECK, onItemRemove = YES");
        // The message is removed from Leanplum's inbox, and the refresh then reloads from there so
        // the deleted row disappears.
        message.remove();
        refreshInbox();
    }

    @Override
    public void onItemRead(LeanplumInboxMessage message) {
        // Marked read before refreshing and before the unread count is taken, so the logged count
        // already excludes this message.
        message.read();
        refreshInbox();
        int unreadCount = NotificationBadgeUtils.getUnreadCount();
        logger.debug("INBOX_CHECK, onItemRead = " + unreadCount);
        AnalyticsLogger.logCustomProperty("notification_center_msg_tap", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("message_title", message.getTitle());
                }});
    }

    private void refreshInbox() {
        messages.clear();
        // When Leanplum returns null, the adapter keeps whatever it held, and the visibility check
        // below still uses the adapter's count.
        List<LeanplumInboxMessage> leanplumInboxMessages = Leanplum.getInbox().allMessages();
        if (leanplumInboxMessages != null) {
            messages = (ArrayList) leanplumInboxMessages;
            inboxAdapter.updateMessages(messages);
        }
        // An empty adapter shows the empty-state layout and hides the list; otherwise the list is
        // shown and the empty state hidden.
        if (inboxAdapter.getItemCount() == 0) {
            emptyInboxLayout.setVisibility(View.VISIBLE);
            inboxRecyclerView.setVisibility(View.GONE);
        } else {
            emptyInboxLayout.setVisibility(View.GONE);
            inboxRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.inbox_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.INBOX_TOOLBAR_TITLE";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}

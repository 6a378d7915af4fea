package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.Leanplum;
import com.leanplum.internal.LeanplumInternal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.managers.SessionManager;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {
    @Rule public BackendRule server = new BackendRule();

    @Test
    public void listsReadsAndDeletesTheRidersMessagesAndClearsTheBadge() {
        Application app = RuntimeEnvironment.getApplication();
        server.backend.inbox.send("7", "Welcome", "Your first ride is on us");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.notify(1, new Notification.Builder(app, "inbox").setSmallIcon(R.drawable.ic_back_arrow).build());
        SessionManager.getInstance().saveCredentials(7, "token7");
        ViaRiderApplication.getInstance().startLeanplum();
        // The SDK queues its start on a worker; the screen's content update sends it
        BackendRule.waitFor(LeanplumInternal::issuedStart);

        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertEquals(0, shadowOf(notifications).size());
        RecyclerView list = activity.findViewById(R.id.inboxRecyclerView);
        // The screen's first sync may land before it is resumed, unseen; a message that arrives later refreshes the list
        BackendRule.waitFor(() -> Leanplum.getInbox().count() == 1);
        server.backend.inbox.send("7", "Service update", "New stops downtown");
        Leanplum.forceContentUpdate();
        BackendRule.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.rlEmptyInbox).getVisibility());
        assertEquals("Welcome", ((TextView) row(list, 0).findViewById(R.id.tvInboxTitle)).getText().toString());
        assertEquals(2, Leanplum.getInbox().unreadCount());

        row(list, 0).performClick();
        BackendRule.waitFor(() -> row(list, 0).findViewById(R.id.ivInboxUnread).getVisibility() == View.INVISIBLE);
        assertEquals(1, Leanplum.getInbox().unreadCount());

        row(list, 1).findViewById(R.id.ivInboxDelete).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).findViewById(R.id.ivInboxDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        BackendRule.waitFor(() -> list.getChildCount() == 1);
        row(list, 0).findViewById(R.id.ivInboxDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlEmptyInbox).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // The server's inbox follows once the SDK syncs
        Leanplum.forceContentUpdate();
        BackendRule.waitFor(() -> server.backend.inbox.messages("7").isEmpty());
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}

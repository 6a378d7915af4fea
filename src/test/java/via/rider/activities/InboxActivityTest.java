/*
 * Runs a full inbox round trip. The backend holds two messages for a rider, who logs in through
 * the launcher and reaches the map while the messaging SDK syncs the inbox. The inbox screen is
 * opened from the side menu, where one message is read and a delete is first cancelled, then
 * confirmed. Finishing the inbox and resuming the map makes the SDK report this, and the backend
 * is left with one read message whose title matches the one read.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.leanplum.Leanplum;
import com.leanplum.callbacks.InboxSyncedCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.Riders;
import bubble.dan.R;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {
    @Rule public BackendRule server = new BackendRule();

    @Test
    public void listsReadsAndDeletesTheRidersMessagesAndClearsTheBadge() {
        Application app = RuntimeEnvironment.getApplication();
        Riders.Rider rider = server.backend.riders.create("ann@example.com", "secret1", "Ann", "Lee", "+15550001111");
        // The map is taken before the sends and polled at the end, so it has to reflect the
        // backend's later changes.
        Map<String, ObjectNode> messages = server.backend.inbox.messages(String.valueOf(rider.id));
        server.backend.inbox.send(String.valueOf(rider.id), "Welcome", "Your first ride is on us");
        server.backend.inbox.send(String.valueOf(rider.id), "Service update", "New stops downtown");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A posted notification lets the test check that opening the inbox clears it.
        notifications.notify(1, new Notification.Builder(app, "inbox").setSmallIcon(R.drawable.ic_back_arrow).build());
        // The map screen reached after login gets the location permission and a device position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Device.placeAt(40.75, -73.99);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class)).setup().get();
        Device.type(login, R.id.etEmail, "ann@example.com");
        Device.type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.toolbar_button).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Device.started(login, HomeActivity.class)).setup().get();
        ActivityController<MapActivityNew> map = Robolectric.buildActivity(MapActivityNew.class, Device.started(home, MapActivityNew.class)).setup();
        // The app's SDK, started at launch and named after the login, syncs the rider's inbox
        BackendRule.waitFor(() -> Leanplum.getInbox().count() == 2);
        ((ViewGroup) map.get().findViewById(R.id.llMenuItems)).getChildAt(5).performClick(); // side menu: Inbox
        // Paused as it would be under the inbox screen, so the later resume is a real return to
        // the map.
        map.pause();
        int[] synced = {0}; // inbox syncs the SDK finishes from here on
        Leanplum.getInbox().addSyncedHandler(new InboxSyncedCallback() {
            @Override
            public void onForceContentUpdate(boolean success) {
                synced[0]++;
            }
        });
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, Device.started(map.get(), InboxActivity.class)).setup().get();
        // Opening the inbox cancelled the notification posted earlier.
        assertEquals(0, shadowOf(notifications).size());
        RecyclerView list = inbox.findViewById(R.id.inboxRecyclerView);
        BackendRule.waitFor(() -> list.getChildCount() == 2 && synced[0] > 0); // the screen's own content update has landed
        assertEquals(View.GONE, inbox.findViewById(R.id.rlEmptyInbox).getVisibility());

        // The first row's title is kept, since this message gets read and is checked in the
        // backend at the end.
        String read = ((TextView) row(list, 0).findViewById(R.id.tvInboxTitle)).getText().toString();
        row(list, 0).performClick();
        // Opening a message hides its unread marker once the row rebinds.
        BackendRule.waitFor(() -> row(list, 0).findViewById(R.id.ivInboxUnread).getVisibility() == View.INVISIBLE);
        row(list, 1).findViewById(R.id.ivInboxDelete).performClick();
        // The negative button closes the dialog without deleting, so both messages remain.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).findViewById(R.id.ivInboxDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The confirmed delete removes the second row asynchronously.
        BackendRule.waitFor(() -> list.getChildCount() == 1);

        // Back on the map, the SDK sends what the rider did to the backend
        inbox.finish();
        map.resume();
        BackendRule.waitFor(() -> messages.size() == 1 && messages.values().iterator().next().get("isRead").asBoolean());
        // The remaining backend message holds the title at messageData/vars/Title, which must
        // equal the one read.
        assertEquals(read, messages.values().iterator().next().at("/messageData/vars/Title").asText());
        map.pause().stop().destroy();
    }

    private static View row(RecyclerView list, int position) {
        // Idles the main looper first so pending adapter updates are laid out, because
        // findViewHolderForAdapterPosition returns null for positions without a laid-out view.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the given button on the latest dialog, runs what it posted, and asserts the dialog
     * closed.
     */
    private static void confirm(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}

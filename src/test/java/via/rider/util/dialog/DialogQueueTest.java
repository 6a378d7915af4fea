/*
 * Checks that dialogs enqueued for an activity are shown one at a time in the order they were
 * added, each next one appearing only after the current one is dismissed and the main looper has
 * run.
 */
package via.rider.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import via.rider.activities.BaseActivity2;
import via.rider.components.DialogComponent;

@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {
    /**
     * An empty concrete subclass so Robolectric can build and start a BaseActivity2.
     */
    public static class Screen extends BaseActivity2 {
    }

    @Test
    public void showsOneDialogAtATimeInOrder() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Dialog first = new Dialog(screen);
        Dialog second = new Dialog(screen);
        Dialog third = new Dialog(screen);
        DialogQueue queue = new DialogQueue();
        queue.enqueue(screen, new DialogComponent(first));
        queue.enqueue(screen, new DialogComponent(second));
        queue.enqueue(screen, new DialogComponent(third));
        // The first dialog shows at once; the other two wait.
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        first.dismiss();
        // The next dialog is expected only after the main looper runs, so the test idles it before
        // checking.
        ShadowLooper.idleMainLooper();
        assertTrue(second.isShowing());
        assertFalse(third.isShowing());

        second.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(third.isShowing());
        third.dismiss();
        ShadowLooper.idleMainLooper();
        // After the last dismissal the activity's own dialog queue is expected to be empty.
        assertEquals(0, screen.getDialogQueue().size());
    }
}

/*
 * Simulates the soft keyboard by laying a root view out taller than the window's visible frame and
 * firing the global-layout callbacks by hand, then checks which keyboard listeners hear each
 * change. A listener's boolean result decides whether it stays: returning false keeps it
 * registered, returning true removes it after that call.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtils2Test {

    @Test
    public void listenersHearEachVisibilityChangeOnceAndLeaveWhenTheyAskTo() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // 200 dp in pixels, rounded; this much extra height over the visible frame is what reads
        // as an open keyboard.
        int keyboard = Math.round(KeyboardUtils2.dpToPx(root.getContext(), 200));
        List<String> heard = new ArrayList<>();
        // List.add returns true, so the && false makes this listener return false every time.
        KeyboardUtils2.addKeyboardListenerToRootView(root, (visible, height) -> heard.add("stays " + visible + " " + height) && false);
        KeyboardUtils2.addKeyboardListenerToRootView(root, (visible, height) -> heard.add("leaves " + visible));

        layout(root, frame.height() + keyboard); // the root is taller than the visible frame: keyboard shown
        // The same height again is no change, so no listener is expected to hear it.
        layout(root, frame.height() + keyboard);
        // Back to the frame's height, the keyboard reads as closed, and only the first listener is
        // left to hear it.
        layout(root, frame.height());

        // Both reports from the first listener carry the frame's height as their height, once for
        // open and once for closed.
        assertEquals(List.of("stays true " + frame.height(), "leaves true", "stays false " + frame.height()), heard);
    }

    /**
     * Lays the view out at the given height, then dispatches global layout directly so the
     * listeners run at once.
     */
    private static void layout(View root, int height) {
        root.layout(0, 0, 100, height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }
}

/*
 * Main-thread helpers on one shared Handler, plus view measurement helpers.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

public class ActivityUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; elsewhere it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void scheduleOnMainThread(Runnable runnable, long delayMillis) {
        // Always queued, even from the main thread, delayMillis after now.
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the framework's dimension by name; 0 when the resource is absent.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * An action that grows (enabled) or resets (not enabled) the touch area of a view within its
     * parent; null when the view has no parent view. Run it after layout.
     */
    public static Runnable getTouchDelegateAction(View view, boolean enabled, int top, int bottom, int left, int right) {
        if (!(view.getParent() instanceof View)) return null;
        View parent = (View) view.getParent();
        return () -> {
            if (!enabled) {
                parent.setTouchDelegate(null);
                return;
            }
            Rect area = new Rect();
            view.getHitRect(area);
            // Top and left grow by subtraction, bottom and right by addition: hit rect
            // (10,10,50,50) with all margins 8 becomes (2,2,58,58).
            area.top -= top;
            area.bottom += bottom;
            area.left -= left;
            area.right += right;
            // A parent holds one TouchDelegate, so this replaces one set for any other child.
            parent.setTouchDelegate(new TouchDelegate(area, view));
        };
    }
}

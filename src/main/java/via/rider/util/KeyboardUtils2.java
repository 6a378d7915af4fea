/*
 * Detects the soft keyboard by comparing the root view height with the visible window frame; a gap
 * above 100 dp counts as the keyboard being shown. Listeners sit in one static list and the last
 * known state in one static flag, both shared by every view that registers. Each registration adds
 * a new global layout observer to that view, and a listener leaves the list only by returning true
 * from its callback.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Objects;

import via.rider.infra.utils.ListUtils;

public class KeyboardUtils2 {

    public interface KeyboardVisibilityListener {
        /*
        returns true if the listener is no longer relevant and should be removed
         */
        boolean onKeyboardVisibilityChanged(boolean keyboardVisible, int heightPixels);
    }

    //Convert from device independent pixel to pixel
    public static float dpToPx(Context context, float valueInDp) {
        // densityDpi / 160 is the dp scale; at 480 dpi, 100 dp becomes 300 px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * (metrics.densityDpi / 160f);
    }

    private static View getContentView(final Activity activity) {
        // The first child of android.R.id.content is the root of the activity's own layout.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

    public static boolean isKeyboardVisible(final Activity activity) {
        final Rect r = new Rect();

        final View contentView = getContentView(activity);

        //Approximate value for keyboard height
        int heightThreshold = Math.round(dpToPx(activity, 100));

        //Smart way of calculating keyboard state is to check if the height difference is larger than a  predefined threshold
        contentView.getWindowVisibleDisplayFrame(r);

        int screenHeight = contentView.getRootView().getHeight();
        // Example: root height 2000 px and visible frame 1200 px give a gap of 800, which is above
        // a 300 px threshold, so the keyboard is visible.
        int heightDiff = screenHeight - (r.height());
        return  heightDiff > heightThreshold;
    }

    /**
     * Static, so listeners from every activity and view share this list and the single visibility
     * flag.
     */
    private static ArrayList<KeyboardVisibilityListener> listeners = new ArrayList<>();
    private static boolean keyboardVisible = false;

    public static void addKeyboardListener(final Activity activity, KeyboardVisibilityListener listener) {
        View contentView = getContentView(activity);
        addKeyboardListenerToView(contentView, listener);
    }

    private static void addKeyboardListenerToView(final View contentView, KeyboardVisibilityListener listener){
        // The message mentions the activity, but the value checked is the content view.
        Objects.requireNonNull(contentView, "Parameter:activity must not be null");
        Objects.requireNonNull(listener, "Parameter:listener must not be null");
        listeners.add(listener);
        final ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int heightThreshold = Math.round(dpToPx(contentView.getContext(), 100));
            private final Rect r = new Rect();
            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(r);

                int heightDiff = contentView.getRootView().getHeight() - (r.height());
                boolean isVisible = heightDiff > heightThreshold;

                // Only changes are reported. Because the flag is static, when several observers
                // run on the same layout pass, the first to see the change updates the flag and
                // notifies every listener, and the others return here.
                if (isVisible == keyboardVisible) {
                    return;
                }
                keyboardVisible = isVisible;

                if (!ListUtils.isEmpty(listeners)) {
                    ArrayList<KeyboardVisibilityListener> toRemove = new ArrayList<>();
                    for (KeyboardVisibilityListener listener : listeners) {
                        // heightPixels is the visible frame height, not the keyboard height.
                        if (listener.onKeyboardVisibilityChanged(isVisible, r.height())) {
                            toRemove.add(listener);
                        }
                    }
                    // Removal is deferred until after the loop, since removing during iteration
                    // would throw ConcurrentModificationException.
                    if (!ListUtils.isEmpty(toRemove)) {
                        for (KeyboardVisibilityListener listener : toRemove) {
                            listeners.remove(listener);
                        }
                    }
                }

            }
        });
    }

    /**
     * Registers on the root of the view's hierarchy rather than the activity content view.
     */
    public static void addKeyboardListenerToRootView(View view, KeyboardVisibilityListener listener) {
        addKeyboardListenerToView(view.getRootView(), listener);
    }


}

/*
 * Wraps the material bottom sheet's touch handling behind one flag. While locked, touch
 * interception, touch handling and nested scrolling all answer false without reaching the base
 * class. While unlocked, the base class decides as usual.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** A bottom sheet behavior that can be locked, so the rider cannot drag the sheet. */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Starts false, so a new behavior drags like a plain bottom sheet.
     */
    private boolean locked;

    public UserLockBottomSheetBehavior() {
    }

    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isUserLocked() {
        return locked;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // The check runs first, so while locked the base class never sees the event and never
        // starts tracking a drag.
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // Returning false while locked leaves the touch to other handlers.
        return !locked && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // A scrolling child inside the sheet cannot start a nested scroll while locked, so it
        // cannot drag the sheet either. setState is not overridden, so code can still move the
        // sheet.
        return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}

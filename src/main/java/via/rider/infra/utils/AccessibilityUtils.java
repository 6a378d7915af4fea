/*
 * Tells whether touch-exploring spoken feedback is on and reshapes what TalkBack reports for a
 * view; the three public changers differ only in whether they add a click label, present the view
 * as a Button, or both, and all go through setDelegate.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import via.rider.ViaRiderApplication;

public class AccessibilityUtils {
    /** Whether a spoken-feedback screen reader (TalkBack) is on. */
    public static boolean isVoiceOverEnabled() {
        AccessibilityManager manager = (AccessibilityManager) ViaRiderApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // An enabled service without touch exploration counts as off, and a missing manager gives
        // false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** TalkBack announces "double tap to {label}" for the view's click. */
    public static void changeTalkBackActionClick(String label, View view) {
        setDelegate(view, label, false);
    }

    public static void changeTalkBackViewClassNameToButton(View view) {
        setDelegate(view, null, true);
    }

    public static void changeTalkBackActionClickAndClassNameToButton(String label, View view) {
        setDelegate(view, label, true);
    }

    private static void setDelegate(View view, String label, boolean asButton) {
        // Replaces any delegate the view already had, so calling two of these in turn keeps only
        // the last; use the combined method for a label and the Button role together.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // Default info is built first, so only the click label and class name change.
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (label != null) {
                    info.addAction(new AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, label));
                }
                if (asButton) {
                    info.setClassName(Button.class.getName());
                }
            }
        });
    }
}

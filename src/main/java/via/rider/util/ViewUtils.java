package via.rider.util;

import android.view.View;

import androidx.core.graphics.ColorUtils;

/** Short view animations and colour helpers. */
public final class ViewUtils {
    private static final long FADE_MILLIS = 200;

    public static void fadeIn(View view) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_MILLIS);
    }

    /** The view ends invisible (it keeps its place in the layout). */
    public static void fadeOut(View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(() -> view.setVisibility(View.INVISIBLE));
    }

    /** The colour at the opacity (0..1), times the factor (capped at full opacity). */
    public static int adjustColor(float opacity, int factor, int color) {
        return ColorUtils.setAlphaComponent(color, Math.min(255, Math.round(255 * opacity * factor)));
    }
}

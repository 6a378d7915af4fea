/*
 * Helpers for mixing left-to-right and right-to-left text.
 */
package via.rider.util;

import android.content.Context;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import bubble.dan.R;

public class TextDirectionUtils {

    public static String wrapBidi(final String original) {
        // Wraps the string in Unicode direction marks, estimating its direction with a heuristic
        // that defaults to RTL, so it does not garble the text around it.
        return BidiFormatter.getInstance().unicodeWrap(original, TextDirectionHeuristicsCompat.RTL);
    }

    public static boolean isRtlEnabled(final Context context) {
        // True only when the default locale is RTL and the app resource flag also enables RTL.
        return BidiFormatter.getInstance().isRtlContext() && context.getResources().getBoolean(R.bool.bool_rtl_enabled);
    }
}

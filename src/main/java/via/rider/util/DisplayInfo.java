/*
 * Reads the display metrics of a context's resources. An instance keeps the metrics object from
 * construction and turns it into a width, height and densityDpi map. The static getters read the
 * metrics afresh on each call.
 */
package via.rider.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/** The screen's size and density, which the backend uses to fit what it sends. */
public class DisplayInfo {
    private final DisplayMetrics metrics;

    public DisplayInfo(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public Map<String, Integer> getDisplayParams() {
        Map<String, Integer> params = new HashMap<>();
        // These values are raw pixels and dots per inch, not density-independent units.
        params.put("width", metrics.widthPixels);
        params.put("height", metrics.heightPixels);
        params.put("densityDpi", metrics.densityDpi);
        return params;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

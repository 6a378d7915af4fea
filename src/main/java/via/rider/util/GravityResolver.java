package via.rider.util;

import android.content.Context;
import android.view.View;

/** Picks the value for the app's layout direction (left-to-right or right-to-left). */
public class GravityResolver {
    public interface GravityProvider<T> {
        T forLtr();

        T forRtl();
    }

    public static <T> T resolve(Context context, GravityProvider<T> provider) {
        boolean rtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return rtl ? provider.forRtl() : provider.forLtr();
    }
}

package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;

/** The app's typefaces, named by string resources (e.g. "sans-serif-light"). */
public class TypefaceUtils {
    public static Typeface getTypeface(Context context, int nameRes) {
        return Typeface.create(context.getString(nameRes), Typeface.NORMAL);
    }
}

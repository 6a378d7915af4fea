package via.rider.infra.utils;

import android.content.Context;

public class LocaleUtils {
    /** The language tag of the app's current locale (e.g. "en-US"), as the backend takes it. */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}

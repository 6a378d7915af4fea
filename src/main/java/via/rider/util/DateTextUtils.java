package via.rider.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;

/** Text helpers for date and price labels. */
public class DateTextUtils {

    /** Shows the text, or hides the view when there is none. */
    public static void setText(String text, TextView view) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Shows a ride's cost (already formatted by the backend), or hides the view when it has none. */
    public static void setCost(String cost, TextView view) {
        setText(cost, view);
    }

    /** "monday, june 3" -> "Monday, june 3". */
    public static String capitalize(String text) {
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The URL with the values of the named query parameters replaced by "***", for logs. */
    public static String maskValues(String url, Collection<String> names) {
        if (url == null) return null;
        for (String name : names) {
            url = url.replaceAll("([?&]" + Pattern.quote(name) + "=)[^&#]*", "$1***");
        }
        return url;
    }
}

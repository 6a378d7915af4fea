package via.rider.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

/** Text matching and highlighting. */
public final class AddressMatcher {

    /**
     * The text in the first typeface, with every occurrence of each highlight in the second (typeface
     * names given as string resources).
     */
    public static CharSequence highlightText(Context context, String text, List<String> highlights, int typefaceRes, int highlightTypefaceRes) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TypefaceSpan(context.getString(typefaceRes)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (String highlight : highlights) {
            for (int start = TextUtils.isEmpty(highlight) ? -1 : text.indexOf(highlight); start >= 0; start = text.indexOf(highlight, start + 1)) {
                spannable.setSpan(new TypefaceSpan(context.getString(highlightTypefaceRes)), start, start + highlight.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * True when the text contains the constraint, ignoring case, accents and repeated spaces; an empty
     * constraint matches everything, a null text nothing.
     */
    public static boolean matches(String text, String constraint) {
        if (constraint == null || constraint.trim().isEmpty()) return true;
        return text != null && fold(text).contains(fold(constraint));
    }

    private static String fold(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /** The text of a raw resource (e.g. the map style), as written. */
    public static String readRawText(int rawRes) {
        return IoUtils.readStream(via.rider.ViaRiderApplication.getInstance().getResources().openRawResource(rawRes));
    }

    /** The text starting with a capital letter, for labels (e.g. "continue" gives "Continue"). */
    public static String format(String text) {
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** An account id (a number, or a placeholder text) as shown to people, e.g. 1042 as "#1042". */
    public static String formatIdForDisplay(Object id) {
        return id instanceof Number ? "#" + id : String.valueOf(id);
    }
}

package via.rider.components;

import android.text.TextWatcher;

/** The default (empty) bodies of TextWatcher callbacks, for watchers that override them. */
public class TextWatcherDefaults {
    public static void beforeTextChanged(TextWatcher watcher, CharSequence s, int start, int count, int after) {
    }
}

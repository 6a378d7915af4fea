/*
 * Each getLogger call builds a new logger holding only the tag; verbose through error map to
 * Log.v, d, i, w and e, and the Throwable overloads pass the exception on with the message.
 */
package via.rider.infra.logging;

import android.util.Log;

/**
 * The app's logger: one per class, writing to android.util.Log under the class's simple name.
 */
public class ViaLogger {
    private final String tag;

    private ViaLogger(String tag) {
        this.tag = tag;
    }

    public static ViaLogger getLogger(Class<?> clazz) {
        return new ViaLogger(clazz.getSimpleName());
    }

    public void verbose(String message) {
        // String.valueOf makes a null message log as the text "null".
        Log.v(tag, String.valueOf(message));
    }

    public void debug(String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void info(String message) {
        Log.i(tag, String.valueOf(message));
    }

    public void warning(String message) {
        Log.w(tag, String.valueOf(message));
    }

    public void warning(String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public void error(String message) {
        Log.e(tag, String.valueOf(message));
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}

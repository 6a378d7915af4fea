/*
 * Small RxJava helpers: one logs a fetch result or error, the other bounds a Single by a timeout
 * with a fallback value.
 */
package via.rider.util;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import via.rider.infra.logging.ViaLogger;

public class RxUtils {
    /**
     * A non-null throwable means failure whatever result holds; otherwise the result is logged
     * through its toString.
     */
    public static <T> void logResult(ViaLogger logger, String tag, String itemId, T result, Throwable throwable) {
        if (throwable != null) {
            logger.error(String.format("%1$S: Getting %2$s resulted in an error", tag, itemId), throwable);
        } else {
            logger.debug(String.format("%1$s: Getting %2$s was successful. element is %3$s", tag, itemId, result));
        }
    }

    /**
     * Any error, including the timeout, is replaced by defaultValue, so the returned Single never
     * fails. Example: with 5 seconds and a source that takes 8, the default is emitted after 5
     * seconds. Results are delivered on the Android main thread.
     */
    public static <T> Single<T> withTimeoutOrDefault(Single<T> flowable, @NonNull T defaultValue, long time, TimeUnit unit) {
        return flowable
                .timeout(time, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Single.just(defaultValue));
    }
}

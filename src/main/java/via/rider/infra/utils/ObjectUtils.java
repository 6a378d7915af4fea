package via.rider.infra.utils;

import java.util.function.Supplier;

/**
 * Null-safe reads of getter chains: a chain that meets a null link gives null (or the default).
 */
public class ObjectUtils {
    public static <T> T resolveOrNull(Supplier<T> getter) {
        return resolveOrElse(getter, null);
    }

    public static <T> T resolveOrElse(Supplier<T> getter, T defaultValue) {
        try {
            T value = getter.get();
            return value != null ? value : defaultValue;
        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

    public static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        if (object == null) return false;
        for (Class<?> clazz : classes) {
            if (clazz.isInstance(object)) return true;
        }
        return false;
    }
}

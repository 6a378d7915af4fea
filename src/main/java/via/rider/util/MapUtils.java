package via.rider.util;

import java.util.Map;

public final class MapUtils {
    /** The key's value, or the default when the map has none (or null) for it. */
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        V value = map.get(key);
        return value != null ? value : defaultValue;
    }
}

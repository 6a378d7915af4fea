/*
 * Flattens OkHttp headers into a map keyed by header name, keeping only the first value of each
 * name.
 */
package via.rider.util;

import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

public class HeadersUtils {

    public static HashMap<String, Object> toHashMap(Headers headers) {
        HashMap<String, Object> map = new HashMap<>();
        for (String key : headers.names()) {
            List<String> value = headers.values(key);
            // If a name repeats, for example two Set-Cookie lines, only the first value is kept.
            map.put(key, value.get(0));
        }
        return map;
    }
}

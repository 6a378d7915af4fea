package via.rider.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics record: an event name and its parameters, each written as text ("null" for null).
 */
public abstract class AnalyticsLog {
    private final String name;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    protected AnalyticsLog(String name) {
        this.name = name;
    }

    protected final void put(String key, Object value) {
        parameters.put(key, String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}

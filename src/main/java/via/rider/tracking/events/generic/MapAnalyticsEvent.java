package via.rider.tracking.events.generic;

import java.util.Map;

import via.rider.tracking.AnalyticsLog;

/**
 * An event named and described by its caller (e.g. a web page): every attribute becomes a parameter.
 */
public class MapAnalyticsEvent extends AnalyticsLog {
    public MapAnalyticsEvent(String name, Map<String, ?> attributes) {
        super(name);
        for (Map.Entry<String, ?> attribute : attributes.entrySet()) {
            put(attribute.getKey(), attribute.getValue());
        }
    }
}

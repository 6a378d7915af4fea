/*
 * Every overload funnels into the three-argument logCustomProperty, filling in
 * MParticle.EventType.Other when no type is given and an empty or single-entry map when no
 * attributes are given; nothing is handed to mParticle itself, and one info line is logged per
 * event.
 */
package via.rider.infra.analytics;

import com.mparticle.MParticle;

import java.util.Collections;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * Custom analytics events (a name, an mParticle event type and attributes), recorded to the app's log.
 */
public final class AnalyticsLogger {
    private static final ViaLogger logger = ViaLogger.getLogger(AnalyticsLogger.class);

    private AnalyticsLogger() {
    }

    public static void logCustomEvent(String name) {
        logCustomEvent(name, MParticle.EventType.Other);
    }

    public static void logCustomEvent(String name, MParticle.EventType type) {
        logCustomProperty(name, type, Collections.emptyMap());
    }

    public static void logCustomProperty(String name, String key, String value) {
        logCustomProperty(name, key, value, MParticle.EventType.Other);
    }

    public static void logCustomProperty(String name, String key, String value, MParticle.EventType type) {
        logCustomProperty(name, type, Collections.singletonMap(key, value));
    }

    public static void logCustomProperty(String name, MParticle.EventType type, Map<String, String> attributes) {
        // Attributes print in Map form, e.g. key "screen" with value "home" shows as
        // {screen=home}.
        logger.info(name + " (" + type + ") " + attributes);
    }
}

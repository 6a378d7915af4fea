/*
 * A single shared instance logs an analytics event each time address suggestions are shown, tagged
 * with the address type.
 */
package via.rider.util;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.model.AddressType;

/** Analytics of the address suggestions. */
public class SuggestionTracker {
    private static final SuggestionTracker instance = new SuggestionTracker();

    public static SuggestionTracker getInstance() {
        return instance;
    }

    public void trackSuggestionsShown(AddressType type) {
        // The value logged is the enum constant's name.
        AnalyticsLogger.logCustomProperty("suggestions_shown", "address_type", type.name());
    }
}

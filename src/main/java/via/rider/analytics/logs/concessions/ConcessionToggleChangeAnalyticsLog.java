/*
 * Builds the concession_toggle_change analytics event for one concession toggle, carrying the
 * concession's name, id and type, the new value and the origin.
 */
package via.rider.analytics.logs.concessions;

import via.rider.tracking.AnalyticsLog;

public class ConcessionToggleChangeAnalyticsLog extends AnalyticsLog {
    public ConcessionToggleChangeAnalyticsLog(String concessionName, String value, String origin, String concessionId, String concessionType) {
        super("concession_toggle_change");
        put("concession_name", concessionName);
        put("value", value);
        put("origin", origin);
        put("concession_id", concessionId);
        put("concession_type", concessionType);
    }
}

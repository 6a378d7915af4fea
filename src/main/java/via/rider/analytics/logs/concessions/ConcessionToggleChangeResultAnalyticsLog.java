/*
 * Builds the concession_toggle_change_result analytics event, pairing the concession name and
 * value with the result and the error code and message exactly as passed in.
 */
package via.rider.analytics.logs.concessions;

import via.rider.tracking.AnalyticsLog;

public class ConcessionToggleChangeResultAnalyticsLog extends AnalyticsLog {
    public ConcessionToggleChangeResultAnalyticsLog(String concessionName, String value, String result, String errorCode, String errorMessage) {
        super("concession_toggle_change_result");
        put("concession_name", concessionName);
        put("value", value);
        put("result", result);
        put("error_code", errorCode);
        put("error_message", errorMessage);
    }
}

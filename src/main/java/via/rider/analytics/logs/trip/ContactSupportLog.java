/*
 * Builds a support-contact analytics event under a caller-chosen name, with the result and phone.
 */
package via.rider.analytics.logs.trip;

import via.rider.tracking.AnalyticsLog;

public class ContactSupportLog extends AnalyticsLog {
    public ContactSupportLog(String name, String result, String phone) {
        super(name);
        put("result", result);
        put("phone", phone);
    }
}

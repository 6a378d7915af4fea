/*
 * Adds button and navigation after the base class's reason, source and action, under an event name
 * the caller gives.
 */
package via.rider.tracking.logs.payment;

public class AddPmBlockerButtonAnalyticsLog extends AddPmBlockerAnalyticsLog {
    public AddPmBlockerButtonAnalyticsLog(String name, String reason, String source, String action, String button, String navigation) {
        super(name, reason, source, action);
        put("button", button);
        put("navigation", navigation);
    }
}

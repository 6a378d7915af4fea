/*
 * Records the entry point as given text, so a null entry point is written as "null".
 */
package via.rider.tracking.events.credit;

import via.rider.tracking.AnalyticsLog;

public class RideCreditScreenOpenedEvent extends AnalyticsLog {
    public RideCreditScreenOpenedEvent(String entryPoint) {
        super("ride_credit_screen_opened");
        put("entry_point", entryPoint);
    }
}

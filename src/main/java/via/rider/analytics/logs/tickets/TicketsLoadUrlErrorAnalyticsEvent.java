/*
 * Builds a tickets_load_url_error analytics event that adds no properties of its own.
 */
package via.rider.analytics.logs.tickets;

import via.rider.tracking.AnalyticsLog;

public class TicketsLoadUrlErrorAnalyticsEvent extends AnalyticsLog {
    public TicketsLoadUrlErrorAnalyticsEvent() {
        super("tickets_load_url_error");
    }
}

/*
 * Builds the purchase_ticket_dialog analytics event for a request and a proposal, logging the
 * source screen by its getValue() string, so source must not be null.
 */
package via.rider.analytics.logs.tickets;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.tracking.AnalyticsLog;

public class PurchaseTicketDialogAnalyticsEvent extends AnalyticsLog {
    public PurchaseTicketDialogAnalyticsEvent(AccessFromScreenEnum source, String requestId, String proposalId) {
        super("purchase_ticket_dialog");
        put("source", source.getValue());
        put("request_id", requestId);
        put("proposal_id", proposalId);
    }
}

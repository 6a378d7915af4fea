/*
 * Builds the purchase_ticket_result analytics event: the result and purchase id for a request and
 * a proposal, with the source screen logged by its getValue() string, so source must not be null.
 */
package via.rider.analytics.logs.tickets;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.tracking.AnalyticsLog;

public class PurchaseTicketResultAnalyticsEvent extends AnalyticsLog {
    public PurchaseTicketResultAnalyticsEvent(AccessFromScreenEnum source, String result, String purchaseId, String requestId, String proposalId) {
        super("purchase_ticket_result");
        put("source", source.getValue());
        put("result", result);
        put("purchase_id", purchaseId);
        put("request_id", requestId);
        put("proposal_id", proposalId);
    }
}

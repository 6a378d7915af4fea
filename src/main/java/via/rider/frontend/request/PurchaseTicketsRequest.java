/*
 * Builds the tickets/purchase call from a payment method and a map of ticket type to count, on top
 * of the rider, city and client fields. The reply is parsed as PurchaseTicketsResponse.
 */
package via.rider.frontend.request;

import java.util.Map;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.response.tickets.PurchaseTicketsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Buys tickets (count by ticket type) with the payment method the payment flow gave. */
public class PurchaseTicketsRequest extends RiderBaseRequest<PurchaseTicketsResponse> {
    public PurchaseTicketsRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, PaymentMethod paymentMethod,
                                  Map<String, Integer> tickets, ResponseListener<PurchaseTicketsResponse> listener,
                                  ErrorListener errorListener) {
        super("tickets/purchase", whoAmI, cityId, clientDetails, PurchaseTicketsResponse.class, listener, errorListener);
        params.put("paymentMethod", paymentMethod);
        // The map is put by reference, so changing it after construction may change the request. A
        // map entry with a count of 2 asks for two tickets of that type.
        params.put("tickets", tickets);
    }
}

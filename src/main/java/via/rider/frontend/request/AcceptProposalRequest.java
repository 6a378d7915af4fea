/*
 * Builds the accept call on rider/ride/accept: whoAmI, city, client details and the reply type go
 * to the base class, and the proposal id and payment method go into params.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Books the proposal, paid with the payment method that the payment verification gave (none when it gave none). */
public class AcceptProposalRequest extends RiderBaseRequest<AcceptProposalResponse> {
    public AcceptProposalRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, Long proposalId, PaymentMethod paymentMethod,
                                 ResponseListener<AcceptProposalResponse> listener, ErrorListener errorListener) {
        super("rider/ride/accept", whoAmI, cityId, clientDetails, AcceptProposalResponse.class, listener, errorListener);
        params.put("proposalId", proposalId);
        // paymentMethod is put exactly as given, with no null check here.
        params.put("paymentMethod", paymentMethod);
    }
}

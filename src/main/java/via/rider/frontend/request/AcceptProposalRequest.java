package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Books the proposal, paid with the verified payment nonce (if any). */
public class AcceptProposalRequest extends RiderBaseRequest<AcceptProposalResponse> {
    public AcceptProposalRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, Long proposalId, String paymentNonce,
                                 ResponseListener<AcceptProposalResponse> listener, ErrorListener errorListener) {
        super("rider/ride/accept", whoAmI, cityId, clientDetails, AcceptProposalResponse.class, listener, errorListener);
        params.put("proposalId", proposalId);
        params.put("paymentNonce", paymentNonce);
    }
}

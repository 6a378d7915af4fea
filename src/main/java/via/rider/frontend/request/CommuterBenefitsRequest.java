/*
 * Asks payment/commuter_benefits using only what the base takes: whoAmI, city id, client details
 * and the reply type. It adds nothing to params, so the city id is the only value that narrows the
 * request.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks which card number prefixes belong to commuter-benefit cards in the city. */
public class CommuterBenefitsRequest extends RiderBaseRequest<GetCommuterBenefitsResponse> {
    public CommuterBenefitsRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails,
                                   ResponseListener<GetCommuterBenefitsResponse> listener, ErrorListener errorListener) {
        super("payment/commuter_benefits", whoAmI, cityId, clientDetails, GetCommuterBenefitsResponse.class, listener, errorListener);
    }
}

/*
 * Sends account/persona/choose with personaId as its only param; whoAmI, the city and the client
 * details go to the base constructor.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Makes one of the rider's profiles the one rides are booked under. */
public class ChoosePersonaRequest extends RiderBaseRequest<ChoosePersonaResponse> {
    public ChoosePersonaRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, Long personaId,
            ResponseListener<ChoosePersonaResponse> listener, ErrorListener errorListener) {
        super("account/persona/choose", whoAmI, cityId, clientDetails, ChoosePersonaResponse.class, listener, errorListener);
        // personaId is a Long, as in the add-card and delete-persona requests, while
        // AddPaymentMethodRequest takes it as a String.
        params.put("personaId", personaId);
    }
}

/*
 * Sends account/persona/delete with personaId as its only param and whoAmI, city and client
 * details through the base.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Removes one of the rider's business profiles. */
public class DeletePersonaRequest extends RiderBaseRequest<DeletePersonaResponse> {
    /**
     * Takes the same arguments in the same order as ChoosePersonaRequest; only the path and the
     * reply type differ.
     */
    public DeletePersonaRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, Long personaId,
            ResponseListener<DeletePersonaResponse> listener, ErrorListener errorListener) {
        super("account/persona/delete", whoAmI, cityId, clientDetails, DeletePersonaResponse.class, listener, errorListener);
        params.put("personaId", personaId);
    }
}

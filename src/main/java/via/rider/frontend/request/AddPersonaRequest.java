/*
 * Sends account/persona/add with whoAmI, city and client details to the base and the whole
 * PersonaInfo as a single personaInfo param.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Creates a business profile with its email and payment method. */
public class AddPersonaRequest extends RiderBaseRequest<AddPersonaResponse> {
    /**
     * cityId comes after personaInfo in this constructor, unlike most requests here, so check the
     * argument order when calling it.
     */
    public AddPersonaRequest(WhoAmI whoAmI, PersonaInfo personaInfo, Long cityId, ClientInfo clientDetails,
            ResponseListener<AddPersonaResponse> listener, ErrorListener errorListener) {
        super("account/persona/add", whoAmI, cityId, clientDetails, AddPersonaResponse.class, listener, errorListener);
        params.put("personaInfo", personaInfo);
    }
}

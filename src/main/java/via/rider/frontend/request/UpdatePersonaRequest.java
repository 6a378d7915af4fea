package via.rider.frontend.request;

import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Saves a profile's email and default payment method (null keeps it); the named method may come with a web processor's token. */
public class UpdatePersonaRequest extends RiderBaseRequest<UpdatePersonaResponse> {
    public UpdatePersonaRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, PersonaInfo personaInfo, PaymentMethod paymentMethod,
            ResponseListener<UpdatePersonaResponse> listener, ErrorListener errorListener) {
        super("account/persona/update", whoAmI, cityId, clientDetails, UpdatePersonaResponse.class, listener, errorListener);
        params.put("personaInfo", personaInfo);
        params.put("paymentMethod", paymentMethod);
    }
}

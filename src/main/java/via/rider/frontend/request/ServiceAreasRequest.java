/*
 * Builds the city/service_areas call, adding a persona id string to the rider, city and client
 * fields the base constructor puts. The reply is parsed as ServiceAreaResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for the areas the service covers in the city. */
public class ServiceAreasRequest extends RiderBaseRequest<ServiceAreaResponse> {
    public ServiceAreasRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, String personaId,
                               ResponseListener<ServiceAreaResponse> listener, ErrorListener errorListener) {
        super("city/service_areas", whoAmI, cityId, clientDetails, ServiceAreaResponse.class, listener, errorListener);
        // personaId is put even when null.
        params.put("personaId", personaId);
    }
}

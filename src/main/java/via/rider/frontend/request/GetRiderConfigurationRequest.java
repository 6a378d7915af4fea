/*
 * Builds the rider/configuration call from only the rider, city and client fields that the base
 * constructor puts into params. It adds no keys of its own, and the reply is parsed as
 * GetRiderConfigurationResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for the service's configuration of the app (sign-up, login, links, screens). */
public class GetRiderConfigurationRequest extends RiderBaseRequest<GetRiderConfigurationResponse> {
    public GetRiderConfigurationRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails,
                                        ResponseListener<GetRiderConfigurationResponse> listener, ErrorListener errorListener) {
        super("rider/configuration", whoAmI, cityId, clientDetails, GetRiderConfigurationResponse.class, listener, errorListener);
    }
}

/*
 * Builds the account/rider/sso/login_url call for a named integration. It passes null for whoAmI,
 * so it needs no rider credentials to build, while city and client details are still put.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for a fresh login page of an organisation's (SAML) login service. */
public class GetSsoLoginUrlRequest extends RiderBaseRequest<GetSSOLoginUrlResponse> {
    public GetSsoLoginUrlRequest(Long cityId, ClientInfo clientDetails, String integrationName,
                                 ResponseListener<GetSSOLoginUrlResponse> listener, ErrorListener errorListener) {
        super("account/rider/sso/login_url", null, cityId, clientDetails, GetSSOLoginUrlResponse.class, listener, errorListener);
        params.put("integrationName", integrationName);
    }
}

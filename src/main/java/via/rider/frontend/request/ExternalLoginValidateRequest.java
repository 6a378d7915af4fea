/*
 * Builds the account/rider/external_login/validate call from the device id, app version, the
 * outside service's name and its token. It passes null for city and client details, so the base
 * constructor puts those keys with null values.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Checks a token from an outside login service (e.g. "IDM_GOOGLE") and finds the rider it belongs to. */
public class ExternalLoginValidateRequest extends RiderBaseRequest<ExternalLoginValidateResponse> {
    public ExternalLoginValidateRequest(WhoAmI whoAmI, String deviceId, String appVersion, String accountServiceName, String token,
                                        ResponseListener<ExternalLoginValidateResponse> listener, ErrorListener errorListener) {
        super("account/rider/external_login/validate", whoAmI, null, null, ExternalLoginValidateResponse.class, listener, errorListener);
        params.put("deviceId", deviceId);
        params.put("appVersion", appVersion);
        // The service name and token are put as plain strings; this class neither checks nor trims
        // them.
        params.put("accountServiceName", accountServiceName);
        params.put("token", token);
    }
}

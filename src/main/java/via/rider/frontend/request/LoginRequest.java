/*
 * Builds the account/rider/login call through the short base constructor and takes no WhoAmI. Only
 * the email, password, device id, app version and location are put, and the reply is parsed as
 * LoginResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Logs in with email and password; the reply carries the rider's credentials. */
public class LoginRequest extends RiderBaseRequest<LoginResponse> {
    public LoginRequest(String email, String password, String deviceId, String appVersion, LatLng location,
                        ResponseListener<LoginResponse> listener, ErrorListener errorListener) {
        super("account/rider/login", LoginResponse.class, listener, errorListener);
        params.put("email", email);
        params.put("password", password);
        params.put("deviceId", deviceId);
        params.put("appVersion", appVersion);
        // location is put even when null.
        params.put("location", location);
    }
}

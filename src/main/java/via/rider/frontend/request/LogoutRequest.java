/*
 * Builds the account/rider/logout call. It carries only the rider, city and client fields the base
 * constructor puts and has no keys of its own; the reply is parsed as LogoutResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.LogoutResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Ends the rider's session on the server. */
public class LogoutRequest extends RiderBaseRequest<LogoutResponse> {
    public LogoutRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails,
            ResponseListener<LogoutResponse> listener, ErrorListener errorListener) {
        super("account/rider/logout", whoAmI, cityId, clientDetails, LogoutResponse.class, listener, errorListener);
    }
}

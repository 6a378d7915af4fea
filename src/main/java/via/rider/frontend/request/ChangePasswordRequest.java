/*
 * Posts account/rider/password/change with the current and new passwords as params, and whoAmI,
 * city and client details through the base.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Changes the rider's password; the reply carries the new credentials (the old token is revoked). */
public class ChangePasswordRequest extends RiderBaseRequest<ChangePasswordResponse> {
    /**
     * currentPassword comes before newPassword; both are Strings, so swapping them still compiles.
     */
    public ChangePasswordRequest(WhoAmI whoAmI, Long cityId, String currentPassword, String newPassword, ClientInfo clientDetails,
                                 ResponseListener<ChangePasswordResponse> listener, ErrorListener errorListener) {
        super("account/rider/password/change", whoAmI, cityId, clientDetails, ChangePasswordResponse.class, listener, errorListener);
        params.put("currentPassword", currentPassword);
        params.put("newPassword", newPassword);
    }
}

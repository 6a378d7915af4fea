/*
 * Builds the account/subscription/auto_renew call with one enable flag over the rider, city and
 * client fields. The reply is parsed as SetAutoRenewResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Turns automatic renewal of the rider's pass on or off. */
public class SetAutoRenewRequest extends RiderBaseRequest<SetAutoRenewResponse> {
    /**
     * enable comes second, before cityId, unlike SetAutoRefillRequest, where the flag follows
     * cityId.
     */
    public SetAutoRenewRequest(WhoAmI whoAmI, boolean enable, Long cityId, ClientInfo clientDetails,
            ResponseListener<SetAutoRenewResponse> listener, ErrorListener errorListener) {
        super("account/subscription/auto_renew", whoAmI, cityId, clientDetails, SetAutoRenewResponse.class, listener, errorListener);
        params.put("enable", enable);
    }
}

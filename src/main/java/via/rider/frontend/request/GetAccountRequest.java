/*
 * Builds the account/rider/get call, adding only the afterLogin flag to the rider, city and client
 * fields the base constructor puts. The reply is parsed as GetAccountResponse, the same type
 * SetWavRequest gets back.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Fetches the rider's account: profile, payment methods, balance, profiles and what is for sale. */
public class GetAccountRequest extends RiderBaseRequest<GetAccountResponse> {
    public GetAccountRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, boolean afterLogin,
            ResponseListener<GetAccountResponse> listener, ErrorListener errorListener) {
        super("account/rider/get", whoAmI, cityId, clientDetails, GetAccountResponse.class, listener, errorListener);
        // The flag is a primitive boolean, so the key always holds true or false.
        params.put("afterLogin", afterLogin);
    }
}

/*
 * Builds the account/rider/wav call with one wav flag over the rider, city and client fields. The
 * reply is parsed as GetAccountResponse, the same type GetAccountRequest returns.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Sets whether the rider needs a wheelchair-accessible vehicle; the reply is the updated account. */
public class SetWavRequest extends RiderBaseRequest<GetAccountResponse> {
    public SetWavRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, boolean wav,
            ResponseListener<GetAccountResponse> listener, ErrorListener errorListener) {
        super("account/rider/wav", whoAmI, cityId, clientDetails, GetAccountResponse.class, listener, errorListener);
        // wav is a primitive boolean, so false is put explicitly rather than left out.
        params.put("wav", wav);
    }
}

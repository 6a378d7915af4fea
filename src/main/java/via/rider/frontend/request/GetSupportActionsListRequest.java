/*
 * Builds the support/actions call, adding only a ride id to the rider, city and client fields the
 * base constructor puts. The reply is parsed as GetSupportActionsListResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The support actions for a ride, or the general ones when the ride id is null. */
public class GetSupportActionsListRequest extends RiderBaseRequest<GetSupportActionsListResponse> {
    public GetSupportActionsListRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, Long rideId,
                                        ResponseListener<GetSupportActionsListResponse> listener, ErrorListener errorListener) {
        super("support/actions", whoAmI, cityId, clientDetails, GetSupportActionsListResponse.class, listener, errorListener);
        // The key is put even for a null id, which is how the general list is asked for.
        params.put("rideId", rideId);
    }
}

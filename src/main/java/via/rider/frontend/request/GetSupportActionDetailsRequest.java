/*
 * Builds the support/actions/details call for one action id, optionally tied to a ride, with the
 * base rider, city and client fields. The reply is parsed as GetSupportActionDetailsResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** What one support action does, for a ride or for none. */
public class GetSupportActionDetailsRequest extends RiderBaseRequest<GetSupportActionDetailsResponse> {
    public GetSupportActionDetailsRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, String actionId, Long rideId,
                                          ResponseListener<GetSupportActionDetailsResponse> listener, ErrorListener errorListener) {
        super("support/actions/details", whoAmI, cityId, clientDetails, GetSupportActionDetailsResponse.class, listener, errorListener);
        params.put("actionId", actionId);
        // rideId is put even when null, which is the case of an action not tied to any ride.
        params.put("rideId", rideId);
    }
}

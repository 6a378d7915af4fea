/*
 * Builds the rides/history call, which carries nothing beyond the rider, city and client fields
 * the base constructor puts. The class takes no paging or date range, and the reply is parsed as
 * GetRideHistoryResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetRideHistoryResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The rider's past rides and their payments. */
public class GetRideHistoryRequest extends RiderBaseRequest<GetRideHistoryResponse> {
    public GetRideHistoryRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails,
                                 ResponseListener<GetRideHistoryResponse> listener, ErrorListener errorListener) {
        super("rides/history", whoAmI, cityId, clientDetails, GetRideHistoryResponse.class, listener, errorListener);
    }
}

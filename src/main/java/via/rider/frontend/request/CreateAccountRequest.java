/*
 * Posts account/rider/create with the rider info, a location and an analytics session id as
 * params; whoAmI and the city go to the base, with null client details.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Creates the rider's account; the reply carries the new rider's credentials. */
public class CreateAccountRequest extends RiderBaseRequest<CreateAccountResponse> {
    /**
     * analyticsSessionId is the last argument, after both listeners.
     */
    public CreateAccountRequest(RiderInfo riderInfo, WhoAmI whoAmI, Long cityId, LatLng location,
                                ResponseListener<CreateAccountResponse> listener, ErrorListener errorListener, String analyticsSessionId) {
        // ClientInfo is passed as null, as in CheckNewAccountValidRequest, since this constructor
        // takes none.
        super("account/rider/create", whoAmI, cityId, null, CreateAccountResponse.class, listener, errorListener);
        params.put("riderInfo", riderInfo);
        params.put("location", location);
        params.put("analyticsSessionId", analyticsSessionId);
    }
}

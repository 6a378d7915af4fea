/*
 * Builds the support/actions/execute call, adding a version string, the ride id and the issue type
 * to the base rider, city and client fields. The reply is read as ExecuteSupportActionResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Runs a server support action (the issue type) for a ride, or for none. */
public class ExecuteSupportActionRequest extends RiderBaseRequest<ExecuteSupportActionResponse> {
    public ExecuteSupportActionRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, String version, Long rideId,
                                       String issueType, ResponseListener<ExecuteSupportActionResponse> listener,
                                       ErrorListener errorListener) {
        super("support/actions/execute", whoAmI, cityId, clientDetails, ExecuteSupportActionResponse.class, listener, errorListener);
        params.put("version", version);
        // rideId is a boxed Long and is put as given, so a null id is passed on rather than
        // dropped.
        params.put("rideId", rideId);
        params.put("issueType", issueType);
    }
}

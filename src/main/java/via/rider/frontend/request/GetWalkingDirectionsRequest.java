/*
 * Builds the directions/walking call with origin and destination points on top of the rider, city
 * and client fields. The reply is parsed straight into the WalkingRoute model.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LocationPoint;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.model.WalkingRoute;

/** The walking route between two points. */
public class GetWalkingDirectionsRequest extends RiderBaseRequest<WalkingRoute> {

    /**
     * The points are LocationPoint, not the LatLng that GetProposalsRequest takes, so callers
     * holding a LatLng must convert it first.
     */
    public GetWalkingDirectionsRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, LocationPoint origin, LocationPoint destination,
                                       ResponseListener<WalkingRoute> listener, ErrorListener errorListener) {
        super("directions/walking", whoAmI, cityId, clientDetails, WalkingRoute.class, listener, errorListener);
        params.put("origin", origin);
        params.put("destination", destination);
    }
}

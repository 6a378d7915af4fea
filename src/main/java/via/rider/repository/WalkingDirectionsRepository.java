/*
 * Builds one GetWalkingDirectionsRequest per call and sends it; the route or the failure goes to
 * the given listeners, and nothing is kept here.
 */
package via.rider.repository;

import via.rider.activities.BaseActivity2;
import via.rider.frontend.entity.location.LocationPoint;
import via.rider.frontend.request.GetWalkingDirectionsRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.model.WalkingRoute;

/** Walking routes from the rider's current position, asked of the backend with the screen's credentials. */
public class WalkingDirectionsRepository {

    public void getWalkingDirections(BaseActivity2 activity, LocationPoint destination, ResponseListener<WalkingRoute> listener, ErrorListener errorListener) {
        // Identity, city and client details come from the activity, while the start point is
        // BaseActivity2's static current location rather than a value passed in.
        new GetWalkingDirectionsRequest(activity.getWhoAmI(), activity.getCityId(), activity.getClientDetails(),
                BaseActivity2.currentLocation(), destination, listener, errorListener).send();
    }
}

/*
 * Builds the city/at_location call, putting one LatLng alongside the rider, city and client
 * fields; the reply is parsed as LocationInfo.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks which city (service area) a location is in. */
public class GetCityRequest extends RiderBaseRequest<LocationInfo> {
    /**
     * currentCityId goes into the base class's cityId key, while the location is put under its own
     * key, so both end up in the request's params.
     */
    public GetCityRequest(WhoAmI whoAmI, Long currentCityId, ClientInfo clientDetails, LatLng location,
                          ResponseListener<LocationInfo> listener, ErrorListener errorListener) {
        super("city/at_location", whoAmI, currentCityId, clientDetails, LocationInfo.class, listener, errorListener);
        params.put("location", location);
    }
}

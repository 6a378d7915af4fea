/*
 * Builds the rider/ride/proposals call with origin, destination and passenger count on top of the
 * base rider, city and client fields. The reply is parsed as GetProposalsResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.GetProposalsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for ride proposals from the origin to the destination, now or for a pickup timeslot (seconds) the backend offers. */
public class GetProposalsRequest extends RiderBaseRequest<GetProposalsResponse> {
    public GetProposalsRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, LatLng origin, LatLng destination,
                               int passengers, Long firstOpeningTimeSlotsTs, ResponseListener<GetProposalsResponse> listener, ErrorListener errorListener) {
        super("rider/ride/proposals", whoAmI, cityId, clientDetails, GetProposalsResponse.class, listener, errorListener);
        params.put("origin", origin);
        params.put("destination", destination);
        params.put("passengers", passengers);
        // firstOpeningTimeSlotsTs is a boxed Long put as given, null included. Since the value is
        // in seconds, a millisecond time must be divided by 1000 before it is passed in.
        params.put("firstOpeningTimeSlotsTs", firstOpeningTimeSlotsTs);
    }
}

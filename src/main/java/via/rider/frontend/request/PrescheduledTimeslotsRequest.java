/*
 * Builds the prescheduled/timeslots call with origin, destination and a timeslot method string
 * over the rider, city and client fields. The reply is parsed as PrescheduledTimeslotsResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks which pickup timeslots can be booked from the origin (null: anywhere in the city) by the method. */
public class PrescheduledTimeslotsRequest extends RiderBaseRequest<PrescheduledTimeslotsResponse> {
    public PrescheduledTimeslotsRequest(WhoAmI whoAmI, ClientInfo clientDetails, Long cityId, LatLng origin, LatLng destination,
                                        String timeslotMethod, ResponseListener<PrescheduledTimeslotsResponse> listener,
                                        ErrorListener errorListener) {
        super("prescheduled/timeslots", whoAmI, cityId, clientDetails, PrescheduledTimeslotsResponse.class, listener, errorListener);
        // Both points are put as given, null included, so the same keys are always present.
        params.put("origin", origin);
        params.put("destination", destination);
        // timeslotMethod is a free-form string passed through unchanged.
        params.put("timeslotMethod", timeslotMethod);
    }
}

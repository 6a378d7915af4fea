/*
 * Calls prescheduled/ride/cancel with the ride id and the cancelAll flag as params; whoAmI, city
 * and client details go to the base.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Cancels a prescheduled ride, or with cancelAll that ride and every later ride of its series. */
public class CancelPrescheduledRecurringSeriesRideRequest extends RiderBaseRequest<CancelPrescheduledRecurringSeriesRideResponse> {
    /**
     * cityId is the fifth argument, after cancelAll, whereas most requests here take it second.
     */
    public CancelPrescheduledRecurringSeriesRideRequest(WhoAmI whoAmI, ClientInfo clientDetails, Long rideId, boolean cancelAll, Long cityId,
                                                        ResponseListener<CancelPrescheduledRecurringSeriesRideResponse> listener,
                                                        ErrorListener errorListener) {
        super("prescheduled/ride/cancel", whoAmI, cityId, clientDetails, CancelPrescheduledRecurringSeriesRideResponse.class, listener, errorListener);
        params.put("rideId", rideId);
        // cancelAll is a primitive boolean, so it is always put as true or false and can never be
        // null.
        params.put("cancelAll", cancelAll);
    }
}

/*
 * Builds the prescheduled/ride/edit call from the edited ride object and the editAll flag, on top
 * of the rider, city and client fields the base constructor puts. The reply is read as
 * PrescheduledRecurringRideResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Moves a prescheduled ride (or, with editAll, every later ride of its series) to the ride's new time. */
public class EditPrescheduledRecurringRideRequest extends RiderBaseRequest<PrescheduledRecurringRideResponse> {
    /**
     * The argument order differs from GetAccountRequest: clientDetails comes before the ride, and
     * cityId comes after editAll, so callers must match this order.
     */
    public EditPrescheduledRecurringRideRequest(WhoAmI whoAmI, ClientInfo clientDetails, PrescheduledRecurringSeriesRide ride,
                                                boolean editAll, Long cityId, ResponseListener<PrescheduledRecurringRideResponse> listener,
                                                ErrorListener errorListener) {
        super("prescheduled/ride/edit", whoAmI, cityId, clientDetails, PrescheduledRecurringRideResponse.class, listener, errorListener);
        params.put("ride", ride);
        params.put("editAll", editAll);
    }
}

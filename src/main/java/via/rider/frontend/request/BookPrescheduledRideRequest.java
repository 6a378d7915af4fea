package via.rider.frontend.request;

import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Books the trip for later from the proposal picked for it: its first pickup timeslot (seconds), repeated by the
 * series type until the end date (seconds, none for a one-time ride), paid with the payment method.
 */
public class BookPrescheduledRideRequest extends RiderBaseRequest<PrescheduledRecurringRideResponse> {
    public BookPrescheduledRideRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, Long proposalId, LatLng origin, LatLng destination,
                                       int passengers, RideSchedule schedule, String timeslotMethod, PaymentMethod paymentMethod,
                                       ResponseListener<PrescheduledRecurringRideResponse> listener, ErrorListener errorListener) {
        super("prescheduled/ride/book", whoAmI, cityId, clientDetails, PrescheduledRecurringRideResponse.class, listener, errorListener);
        params.put("proposalId", proposalId);
        params.put("origin", origin);
        params.put("destination", destination);
        params.put("passengers", passengers);
        params.put("firstOpeningTimeSlotsTs", schedule.getStartTime().getTime() / 1000);
        params.put("recurringSeriesType", schedule.getRecurringSeriesType());
        params.put("recurringEndTs", schedule.getRecurringEndDate() == null ? null : schedule.getRecurringEndDate().getTime() / 1000);
        params.put("timeslotMethod", timeslotMethod);
        params.put("paymentMethod", paymentMethod);
    }
}

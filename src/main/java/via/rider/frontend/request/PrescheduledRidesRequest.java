package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Lists the rider's upcoming prescheduled rides and their series. */
public class PrescheduledRidesRequest extends RiderBaseRequest<PrescheduledRecurringSeriesRidesResponse> {
    public PrescheduledRidesRequest(WhoAmI whoAmI, String deviceId, String appVersion,
                                    ResponseListener<PrescheduledRecurringSeriesRidesResponse> listener, ErrorListener errorListener) {
        super("prescheduled/rides", PrescheduledRecurringSeriesRidesResponse.class, listener, errorListener);
        params.put("whoAmI", whoAmI);
        params.put("deviceId", deviceId);
        params.put("appVersion", appVersion);
    }
}

/*
 * Builds the prescheduled/rides call from only the rider, city and client fields the base
 * constructor puts. The reply is parsed as PrescheduledRecurringSeriesRidesResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Lists the rider's upcoming prescheduled rides and their series. */
public class PrescheduledRidesRequest extends RiderBaseRequest<PrescheduledRecurringSeriesRidesResponse> {
    /**
     * The constructor takes clientDetails before cityId, the reverse of GetAccountRequest. Because
     * the two types differ, a call with them swapped fails to compile.
     */
    public PrescheduledRidesRequest(WhoAmI whoAmI, ClientInfo clientDetails, Long cityId,
                                    ResponseListener<PrescheduledRecurringSeriesRidesResponse> listener, ErrorListener errorListener) {
        super("prescheduled/rides", whoAmI, cityId, clientDetails, PrescheduledRecurringSeriesRidesResponse.class, listener, errorListener);
    }
}

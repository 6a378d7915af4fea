/*
 * Uses the shorter base constructor, which takes only the path, reply type and listeners, so
 * whoAmI, deviceId and appVersion are put into params here beside the proposal id.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Withdraws an accepted proposal while no driver has taken it. */
public class CancelRideProposalRequest extends RiderBaseRequest<CancelRideProposalResponse> {
    public CancelRideProposalRequest(WhoAmI whoAmI, Long proposalId, String deviceId, String appVersion,
                                     ResponseListener<CancelRideProposalResponse> listener, ErrorListener errorListener) {
        // No cityId or ClientInfo is passed anywhere in this request.
        super("rider/ride/proposal/cancel", CancelRideProposalResponse.class, listener, errorListener);
        params.put("whoAmI", whoAmI);
        params.put("proposalId", proposalId);
        params.put("deviceId", deviceId);
        params.put("appVersion", appVersion);
    }
}

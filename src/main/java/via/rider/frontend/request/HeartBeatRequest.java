/*
 * Builds the rider/heartbeat call through the short base constructor, so it puts whoAmI itself and
 * adds no cityId or clientDetails keys. It also puts the foreground and passive flags, the device
 * id, the location and the proposal id. The reply is parsed as HeartBeatResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The rider's periodic check-in: where the rider is, and the ride or proposal it waits on. */
public class HeartBeatRequest extends RiderBaseRequest<HeartBeatResponse> {
    public HeartBeatRequest(WhoAmI whoAmI, boolean isForeground, String deviceId, LatLng location, Long proposalId,
                            boolean isPassive, ResponseListener<HeartBeatResponse> listener, ErrorListener errorListener) {
        super("rider/heartbeat", HeartBeatResponse.class, listener, errorListener);
        params.put("whoAmI", whoAmI);
        params.put("isForeground", isForeground);
        params.put("deviceId", deviceId);
        params.put("location", location);
        // proposalId is boxed and is put as given, null included.
        params.put("proposalId", proposalId);
        params.put("isPassive", isPassive);
    }
}

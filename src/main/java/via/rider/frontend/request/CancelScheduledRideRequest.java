/*
 * Like the proposal cancel, uses the shorter base constructor and puts whoAmI, deviceId and
 * appVersion into params itself, along with the ride id and the ride supplier.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Cancels a booked ride. */
public class CancelScheduledRideRequest extends RiderBaseRequest<CancelRideResponse> {
    /**
     * deviceId comes before rideId here but after proposalId in the proposal cancel, so the
     * argument order differs between the two.
     */
    public CancelScheduledRideRequest(WhoAmI whoAmI, String deviceId, Long rideId, String appVersion, RideSupplier rideSupplier,
                                      ResponseListener<CancelRideResponse> listener, ErrorListener errorListener) {
        super("rider/ride/cancel", CancelRideResponse.class, listener, errorListener);
        params.put("whoAmI", whoAmI);
        params.put("deviceId", deviceId);
        params.put("rideId", rideId);
        params.put("appVersion", appVersion);
        params.put("rideSupplier", rideSupplier);
    }
}

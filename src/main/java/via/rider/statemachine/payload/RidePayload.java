/*
 * Pairs the trip with the latest HeartBeatResponse for a booked ride; getRideDetails reads the
 * current ride details out of that heartbeat.
 */
package via.rider.statemachine.payload;

import via.rider.contracts.CorePayloadProvider;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.response.HeartBeatResponse;

/** A booked ride's data: the trip and the latest heartbeat about the ride. */
public class RidePayload implements CorePayloadProvider {
    private final CorePayload corePayload;
    private final HeartBeatResponse heartBeat;

    public RidePayload(CorePayload corePayload, HeartBeatResponse heartBeat) {
        this.corePayload = corePayload;
        this.heartBeat = heartBeat;
    }

    @Override
    public CorePayload getCorePayload() {
        return corePayload;
    }

    public HeartBeatResponse getHeartBeat() {
        return heartBeat;
    }

    public RideDetails getRideDetails() {
        // Delegates to the heartbeat, so a payload built with a null heartbeat throws
        // NullPointerException here.
        return heartBeat.getCurrentRideDetails();
    }
}

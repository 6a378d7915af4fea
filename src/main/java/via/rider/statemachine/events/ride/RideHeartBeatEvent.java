package via.rider.statemachine.events.ride;

import via.rider.frontend.response.HeartBeatResponse;
import via.statemachine.Event;

/** A heartbeat reported the rider's ride. */
public class RideHeartBeatEvent extends Event<HeartBeatResponse> {
}

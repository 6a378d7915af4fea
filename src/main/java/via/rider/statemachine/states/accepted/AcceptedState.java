package via.rider.statemachine.states.accepted;

import via.rider.statemachine.payload.RidePayload;
import via.statemachine.State;

/** A driver took the ride and is on the way to the pickup. */
public class AcceptedState extends State<RidePayload> {
    public AcceptedState(RidePayload payload) {
        super(payload);
    }
}

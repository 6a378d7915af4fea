package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/** The pickup is set; the map's centre sets the dropoff. */
public class SetDestinationState extends IdleState {
    public SetDestinationState(IdleStatePayload payload) {
        super(payload);
    }
}

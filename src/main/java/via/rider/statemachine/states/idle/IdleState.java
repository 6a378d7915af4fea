package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;
import via.statemachine.State;

/** Planning a trip: the rider sets pickup and dropoff on the map. */
public abstract class IdleState extends State<IdleStatePayload> {
    protected IdleState(IdleStatePayload payload) {
        super(payload);
    }
}

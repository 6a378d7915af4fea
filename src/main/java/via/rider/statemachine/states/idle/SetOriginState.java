package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/** The map's centre sets the pickup. */
public class SetOriginState extends IdleState {
    public SetOriginState(IdleStatePayload payload) {
        super(payload);
    }
}

package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;

/** The pickup starts at the rider's last known location, no fresh fix yet. */
public class SetOriginLastKnownLocationState extends SetOriginState {
    public SetOriginLastKnownLocationState(IdleStatePayload payload) {
        super(payload);
    }
}

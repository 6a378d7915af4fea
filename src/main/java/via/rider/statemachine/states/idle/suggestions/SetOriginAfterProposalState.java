package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;

/** Back from the proposals to change the pickup. */
public class SetOriginAfterProposalState extends SetOriginState {
    public SetOriginAfterProposalState(IdleStatePayload payload) {
        super(payload);
    }
}

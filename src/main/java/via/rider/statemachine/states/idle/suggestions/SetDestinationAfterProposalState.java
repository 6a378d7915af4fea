package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;

/** Back from the proposals to change the dropoff. */
public class SetDestinationAfterProposalState extends SetDestinationState {
    public SetDestinationAfterProposalState(IdleStatePayload payload) {
        super(payload);
    }
}

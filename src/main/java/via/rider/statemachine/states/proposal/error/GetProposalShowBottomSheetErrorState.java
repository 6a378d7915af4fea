package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;

/** Asking for or booking a proposal failed: the payload's error is shown, and its OK button sends okEvent. */
public class GetProposalShowBottomSheetErrorState extends ProposalState<ProposalStatePayload> {
    private final Class<? extends Event> okEvent;

    public GetProposalShowBottomSheetErrorState(ProposalStatePayload payload, Class<? extends Event> okEvent) {
        super(payload);
        this.okEvent = okEvent;
    }

    public Class<? extends Event> getOkEvent() {
        return okEvent;
    }
}

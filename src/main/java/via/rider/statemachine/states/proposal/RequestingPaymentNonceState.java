package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;

/** The payment method is verified before booking. */
public class RequestingPaymentNonceState extends ProposalState<ProposalStatePayload> {
    public RequestingPaymentNonceState(ProposalStatePayload payload) {
        super(payload);
    }
}

package via.rider.statemachine.payload;

import java.util.Collections;
import java.util.List;

import via.rider.contracts.CorePayloadProvider;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.infra.frontend.error.APIError;

/** A proposal state's data: the trip, the proposals offered, the one picked, and the last error. */
public class ProposalStatePayload implements CorePayloadProvider {
    private final CorePayload corePayload;
    private final List<ProposalRide> proposals;
    private final ProposalContainer selectedProposalContainer;
    private final APIError error;
    private final String paymentNonce;

    public ProposalStatePayload(CorePayload corePayload, List<ProposalRide> proposals, ProposalContainer selected,
                                APIError error, String paymentNonce) {
        this.corePayload = corePayload;
        this.proposals = proposals == null ? Collections.emptyList() : proposals;
        this.selectedProposalContainer = selected;
        this.error = error;
        this.paymentNonce = paymentNonce;
    }

    public ProposalStatePayload(CorePayload corePayload) {
        this(corePayload, null, null, null, null);
    }

    @Override
    public CorePayload getCorePayload() {
        return corePayload;
    }

    public List<ProposalRide> getProposals() {
        return proposals;
    }

    public ProposalContainer getSelectedProposalContainer() {
        return selectedProposalContainer;
    }

    public APIError getError() {
        return error;
    }

    public String getPaymentNonce() {
        return paymentNonce;
    }

    public ProposalStatePayload withProposals(List<ProposalRide> list) {
        return new ProposalStatePayload(corePayload, list, list.isEmpty() ? null : new ProposalContainer(list.get(0), 0), null, null);
    }

    public ProposalStatePayload withSelected(int index) {
        return new ProposalStatePayload(corePayload, proposals, new ProposalContainer(proposals.get(index), index), null, null);
    }

    public ProposalStatePayload withError(APIError apiError) {
        return new ProposalStatePayload(corePayload, proposals, selectedProposalContainer, apiError, paymentNonce);
    }

    public ProposalStatePayload withPaymentNonce(String nonce) {
        return new ProposalStatePayload(corePayload, proposals, selectedProposalContainer, null, nonce);
    }
}

package via.rider.statemachine.payload;

import via.rider.model.ProposalDeeplink;

/** A link that asks for proposals for a trip. */
public class DeeplinkPayload {
    private final ProposalDeeplink deeplink;

    public DeeplinkPayload(ProposalDeeplink deeplink) {
        this.deeplink = deeplink;
    }

    public ProposalDeeplink getDeeplink() {
        return deeplink;
    }
}

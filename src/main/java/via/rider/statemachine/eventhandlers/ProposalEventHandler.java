package via.rider.statemachine.eventhandlers;

import java.util.List;

import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.GetProposalsRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.ProposalDeeplink;
import via.rider.statemachine.events.proposal.AcceptProposalResponseEvent;
import via.rider.statemachine.events.proposal.ClickAcceptProposalEvent;
import via.rider.statemachine.events.proposal.ConfirmProposalEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.GetProposalsResponseEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.ProposalExpiredEvent;
import via.rider.statemachine.events.proposal.SelectProposalEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ConfirmingProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState;
import via.rider.statemachine.states.proposal.RequestingProposalsState;
import via.rider.statemachine.states.proposal.SearchingForDriverState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Proposals: asked for once pickup and dropoff are set, shown, one picked, its terms and payment
 * confirmed, then booked; the booked ride then waits for a driver.
 */
public class ProposalEventHandler extends HandlerSupport implements IEventHandler {

    static State requestProposals(CorePayload core) {
        new GetProposalsRequest(whoAmI(), cityId(), client(), core.getOriginLatLng(), core.getDestinationLatLng(),
                core.getPassengers(), response -> dispatch(GetProposalsResponseEvent.class, response.getProposals()),
                error -> dispatch(error instanceof AuthError ? GetProposalAuthErrorEvent.class : GetProposalErrorEvent.class, error)).send();
        return new RequestingProposalsState(new ProposalStatePayload(core));
    }

    public State handleGetProposalsResponse(State state, GetProposalsResponseEvent event) {
        if (!(state instanceof RequestingProposalsState)) return null;
        ProposalStatePayload payload = (ProposalStatePayload) state.getPayload();
        List<ProposalRide> proposals = event.getPayload();
        if (proposals == null || proposals.isEmpty()) {
            return new GetProposalShowBottomSheetErrorState(payload.withError(new APIError("No rides are available for this trip.")),
                    GetProposalErrorOkBtnEvent.class);
        }
        return new ProposalsListState(payload.withProposals(proposals));
    }

    public State handleSelectProposal(State state, SelectProposalEvent event) {
        if (!(state instanceof ProposalsListState)) return null;
        return new ProposalsListState(((ProposalStatePayload) state.getPayload()).withSelected(event.getPayload()));
    }

    public State handleClickAcceptProposal(State state, ClickAcceptProposalEvent event) {
        if (!(state instanceof ProposalsListState) || ((ProposalStatePayload) state.getPayload()).getSelectedProposalContainer() == null) {
            return null;
        }
        return new ConfirmingProposalState((ProposalStatePayload) state.getPayload());
    }

    public State handleConfirmProposal(State state, ConfirmProposalEvent event) {
        return state instanceof ConfirmingProposalState ? new RequestingPaymentNonceState((ProposalStatePayload) state.getPayload()) : null;
    }

    public State handleTermsAndConditionsAccepted(State state, TermsAndConditionsAcceptedEvent event) {
        return handleConfirmProposal(state, null);
    }

    public State handleTermsAndConditionsRejected(State state, TermsAndConditionsRejectedEvent event) {
        return state instanceof ConfirmingProposalState ? new ProposalsListState((ProposalStatePayload) state.getPayload()) : null;
    }

    /** Books the picked proposal with the payment method the payment verification gave (none when the rider has none). */
    public State handlePaymentNonceResponse(State state, PaymentNonceResponseEvent event) {
        if (!(state instanceof RequestingPaymentNonceState)) return null;
        ProposalStatePayload payload = ((ProposalStatePayload) state.getPayload()).withPaymentMethod(event.getPayload());
        new AcceptProposalRequest(whoAmI(), cityId(), client(), payload.getSelectedProposalContainer().getProposal().getProposalId(),
                payload.getPaymentMethod(), response -> dispatch(AcceptProposalResponseEvent.class, response),
                error -> dispatch(error instanceof AuthError ? AcceptProposalAuthErrorEvent.class : AcceptProposalErrorEvent.class, error)).send();
        return new RequestingAcceptProposalState(payload);
    }

    public State handleAcceptProposalResponse(State state, AcceptProposalResponseEvent event) {
        return state instanceof RequestingAcceptProposalState ? new SearchingForDriverState((ProposalStatePayload) state.getPayload()) : null;
    }

    public State handleProposalExpired(State state, ProposalExpiredEvent event) {
        return state instanceof ProposalsListState ? requestProposals(core(state)) : null;
    }

    public State handleDeeplinkReceived(State state, DeeplinkReceivedEvent event) {
        ProposalDeeplink link = event.getPayload().getDeeplink();
        return requestProposals(new CorePayload(link.getOrigin(), link.getOriginAddress(), link.getDestination(),
                link.getDestinationAddress(), 1));
    }
}

/*
 * Runs the rider's proposal flow as a set of handlers, each taking the current state and an event
 * and returning the next state, or null when the current state is not one it acts on. Handlers
 * send network requests whose callbacks dispatch a response or error event back in, and the
 * matching response handler checks that the machine is still in the requesting state that sent it.
 * The ProposalStatePayload is extended step by step through its with methods (proposals,
 * selection, ride schedule, payment method). Whether it holds a ride schedule picks the ride-now
 * or the book-for-later branch. Timeslot responses reach the scheduler through the
 * PreschedulingTimeslotsRepository singleton.
 */
package via.rider.statemachine.eventhandlers;

import java.util.List;

import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.BookPrescheduledRideRequest;
import via.rider.frontend.request.GetProposalsRequest;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.PreschedulingTimeslotsRepository;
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
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickScheduleIconEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickSetPickupTimeEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.proposal.ConfirmingProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState;
import via.rider.statemachine.states.proposal.RequestingProposalsState;
import via.rider.statemachine.states.proposal.SearchingForDriverState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.statemachine.Event;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Proposals: asked for once pickup and dropoff are set, shown, one picked, its terms and payment
 * confirmed, then booked; the booked ride then waits for a driver. Booking for later: the pickup
 * timeslots are asked for, the rider picks one (and a repeat), the proposals for that time are asked
 * for, and the one picked is booked as prescheduled rides.
 */
public class ProposalEventHandler extends HandlerSupport implements IEventHandler {

    /** The proposals for now, or the pickup timeslots when the rider asked to book the trip for later. */
    static State requestProposals(CorePayload core) {
        // The flag is cleared before the timeslots are requested, so a later requestProposals on
        // this core (for example "now" picked in the scheduler) asks for proposals instead of
        // timeslots again.
        if (core.isPickupTimeRequested()) return requestTimeslots(new ProposalStatePayload(core.withPickupTimeRequested(false)));
        // A null timestamp asks for proposals for now; handleClickSetPickupTime passes a timestamp
        // instead.
        sendProposalsRequest(core, null);
        return new RequestingProposalsState(new ProposalStatePayload(core));
    }

    /**
     * Only sends the request; the caller returns the state that waits for the
     * GetProposalsResponseEvent or error event the callbacks dispatch.
     */
    private static void sendProposalsRequest(CorePayload core, Long firstOpeningTimeSlotsTs) {
        new GetProposalsRequest(whoAmI(), cityId(), client(), core.getOriginLatLng(), core.getDestinationLatLng(),
                core.getPassengers(), firstOpeningTimeSlotsTs, response -> dispatch(GetProposalsResponseEvent.class, response.getProposals()),
                error -> dispatch(getProposalsErrorEvent(error), error)).send();
    }

    private static State requestTimeslots(ProposalStatePayload payload) {
        // Earlier timeslot responses are dropped first, so the scheduler only reads those of this
        // request.
        PreschedulingTimeslotsRepository.getInstance().getResponses().clear();
        CorePayload core = payload.getCorePayload();
        new PrescheduledTimeslotsRequest(whoAmI(), client(), cityId(), core.getOriginLatLng(), core.getDestinationLatLng(), null,
                response -> dispatch(PrescheduleTimeslotsResponseEvent.class, response),
                error -> dispatch(getProposalsErrorEvent(error), error)).send();
        // The state is returned at once; the response arrives later as a
        // PrescheduleTimeslotsResponseEvent.
        return new PrescheduleTimeslotsState(payload);
    }

    /** The list of the proposals, for now or for the payload's pickup time. */
    static State list(ProposalStatePayload payload) {
        // A null ride schedule means a ride for now, so the plain list is used; once
        // handleClickSetPickupTime has stored a schedule, the prescheduled list is used.
        return payload.getRideSchedule() == null ? new ProposalsListState(payload) : new PrescheduleProposalsListState(payload);
    }

    private static boolean isList(State state) {
        return state instanceof ProposalsListState || state instanceof PrescheduleProposalsListState;
    }

    /** A pickup or dropoff outside the service area sends the rider back to change that point. */
    private static Class<? extends Event> getProposalsErrorEvent(APIError error) {
        // A ServiceInactiveError chooses which point to reset: a destination outside the area
        // resets the dropoff, otherwise the pickup.
        if (error instanceof ServiceInactiveError) {
            return ((ServiceInactiveError) error).isDestinationOutside() ? GetProposalResetDestinationErrorEvent.class : GetProposalResetOriginErrorEvent.class;
        }
        // Auth failures get their own event; every other error maps to the generic proposals
        // error.
        return error instanceof AuthError ? GetProposalAuthErrorEvent.class : GetProposalErrorEvent.class;
    }

    public State handleGetProposalsResponse(State state, GetProposalsResponseEvent event) {
        // RequestingValidatePrescheduledRideState is accepted too, because
        // handleClickSetPickupTime checks a picked time with this same proposals request.
        if (!(state instanceof RequestingProposalsState) && !(state instanceof RequestingValidatePrescheduledRideState)) return null;
        ProposalStatePayload payload = (ProposalStatePayload) state.getPayload();
        List<ProposalRide> proposals = event.getPayload();
        // A null or empty list shows an error sheet whose OK button dispatches
        // GetProposalErrorOkBtnEvent, rather than showing an empty list.
        if (proposals == null || proposals.isEmpty()) {
            return new GetProposalShowBottomSheetErrorState(payload.withError(new APIError("No rides are available for this trip.")),
                    GetProposalErrorOkBtnEvent.class);
        }
        // The payload of a time check already holds its schedule, so list() shows the prescheduled
        // list for it and the plain list otherwise.
        return list(payload.withProposals(proposals));
    }

    public State handleSelectProposal(State state, SelectProposalEvent event) {
        // Selecting again keeps the list type, because list() decides it from the same payload's
        // ride schedule.
        return isList(state) ? list(((ProposalStatePayload) state.getPayload()).withSelected(event.getPayload())) : null;
    }

    public State handleClickAcceptProposal(State state, ClickAcceptProposalEvent event) {
        // Accepting needs a selected proposal, since the booking requests later read
        // getSelectedProposalContainer().
        if (!isList(state) || ((ProposalStatePayload) state.getPayload()).getSelectedProposalContainer() == null) {
            return null;
        }
        // No request is sent here; a ConfirmProposalEvent or a terms response moves the flow on.
        return new ConfirmingProposalState((ProposalStatePayload) state.getPayload());
    }

    /** The payment is verified next, for a ride for now or for the pickup time of a ride for later. */
    public State handleConfirmProposal(State state, ConfirmProposalEvent event) {
        if (!(state instanceof ConfirmingProposalState)) return null;
        ProposalStatePayload payload = (ProposalStatePayload) state.getPayload();
        // The payment nonce state leads to handlePaymentNonceResponse, and the prescheduled state
        // leads to handlePreschedulePaymentNonceResponse.
        return payload.getRideSchedule() == null ? new RequestingPaymentNonceState(payload) : new RequestingImmediateAcceptPrescheduleProposalState(payload);
    }

    public State handleTermsAndConditionsAccepted(State state, TermsAndConditionsAcceptedEvent event) {
        // Accepting the terms follows the same path as confirming; the confirm event itself is
        // never read, so null is passed.
        return handleConfirmProposal(state, null);
    }

    public State handleTermsAndConditionsRejected(State state, TermsAndConditionsRejectedEvent event) {
        // Rejecting the terms goes back to the list with the selection kept.
        return state instanceof ConfirmingProposalState ? list((ProposalStatePayload) state.getPayload()) : null;
    }

    /** From the proposals, the pickup timeslots are asked for; before the trip is set, it is marked to be booked for later. */
    public State handleClickScheduleIcon(State state, ClickScheduleIconEvent event) {
        // Only the list for now opens the scheduler; its payload keeps its proposals, which
        // handleFlowTrackerPreviousStep uses to return to it.
        if (state instanceof ProposalsListState) return requestTimeslots((ProposalStatePayload) state.getPayload());
        // Before a trip is set the click only marks the core, and requestProposals turns the mark
        // into a timeslots request once the trip is ready.
        if (!(state instanceof IdleState)) return null;
        IdleStatePayload payload = (IdleStatePayload) state.getPayload();
        // state.getClass() keeps the same idle state type, rebuilt with the marked core and the
        // map position and zoom unchanged.
        return IdleEventHandler.idle(state.getClass(), new IdleStatePayload(payload.getCorePayload().withPickupTimeRequested(true),
                payload.getCurrentMapLocation(), payload.getCameraZoomLevel()));
    }

    /** The timeslots are kept where the scheduler reads them. */
    public State handlePrescheduleTimeslotsResponse(State state, PrescheduleTimeslotsResponseEvent event) {
        if (!(state instanceof PrescheduleTimeslotsState)) return null;
        // A response is stored under a null key.
        PreschedulingTimeslotsRepository.getInstance().getResponses().put(null, event.getPayload());
        // A new state with the same payload is returned after the timeslots are stored.
        return new PrescheduleTimeslotsState((ProposalStatePayload) state.getPayload());
    }

    /** The picked time is checked by asking for its proposals; "now" asks for the proposals for now. */
    public State handleClickSetPickupTime(State state, ClickSetPickupTimeEvent event) {
        if (!(state instanceof PrescheduleTimeslotsState)) return null;
        ProposalStatePayload payload = (ProposalStatePayload) state.getPayload();
        RideSchedule schedule = event.getPayload();
        // A missing schedule or start time counts as "now": requestProposals on this core, whose
        // mark was cleared, asks for proposals for now.
        if (schedule == null || schedule.getStartTime() == null) return requestProposals(payload.getCorePayload());
        // The start time's getTime() value is divided by 1000 with integer division, so 90500
        // becomes 90, and it is sent as the first timeslot timestamp.
        sendProposalsRequest(payload.getCorePayload(), schedule.getStartTime().getTime() / 1000);
        // The schedule is stored now so that handleGetProposalsResponse lists the answer as
        // prescheduled proposals.
        return new RequestingValidatePrescheduledRideState(payload.withRideSchedule(schedule));
    }

    /** Back from the scheduler: to the proposals for now, or to changing the dropoff when there are none. */
    public State handleFlowTrackerPreviousStep(State state, FlowTrackerPreviousStepEvent event) {
        if (!(state instanceof PrescheduleTimeslotsState)) return null;
        ProposalStatePayload payload = (ProposalStatePayload) state.getPayload();
        // Proposals are empty when the scheduler was opened before the trip was set, so back
        // returns to editing the dropoff; otherwise the rider returns to the list.
        return payload.getProposals().isEmpty() ? IdleEventHandler.toEditDestination(state) : list(payload);
    }

    /** Books the picked proposal's trip for its pickup time and repeat, paid with the verified payment method. */
    public State handlePreschedulePaymentNonceResponse(State state, PreschedulePaymentNonceResponseEvent event) {
        if (!(state instanceof RequestingImmediateAcceptPrescheduleProposalState)) return null;
        // The verified payment method is stored in the payload before the request reads it from
        // there.
        ProposalStatePayload payload = ((ProposalStatePayload) state.getPayload()).withPaymentMethod(event.getPayload());
        CorePayload core = payload.getCorePayload();
        // Besides the proposal id, this request sends the trip points, passengers, the stored
        // schedule and the timeslot method the repository holds.
        new BookPrescheduledRideRequest(whoAmI(), cityId(), client(), payload.getSelectedProposalContainer().getProposal().getProposalId(),
                core.getOriginLatLng(), core.getDestinationLatLng(), core.getPassengers(),
                payload.getRideSchedule(), PreschedulingTimeslotsRepository.getInstance().getSelectedTimeslotMethod(), payload.getPaymentMethod(),
                response -> dispatch(AcceptPrescheduleProposalResponseEvent.class, response),
                error -> dispatch(error instanceof AuthError ? AcceptProposalAuthErrorEvent.class : AcceptProposalErrorEvent.class, error)).send();
        // The state type stays the same, now holding the payment method, while the booking
        // response is awaited.
        return new RequestingImmediateAcceptPrescheduleProposalState(payload);
    }

    /** Booked for later: the map is ready to plan the next trip. */
    public State handleAcceptPrescheduleProposalResponse(State state, AcceptPrescheduleProposalResponseEvent event) {
        // A successful booking for later follows no ride, so the flow goes straight back to the
        // first idle state.
        return state instanceof RequestingImmediateAcceptPrescheduleProposalState ? ProposalErrorEventHandlerImpl.toFirstIdle(state) : null;
    }

    /** Books the picked proposal with the payment method the payment verification gave (none when the rider has none). */
    public State handlePaymentNonceResponse(State state, PaymentNonceResponseEvent event) {
        if (!(state instanceof RequestingPaymentNonceState)) return null;
        ProposalStatePayload payload = ((ProposalStatePayload) state.getPayload()).withPaymentMethod(event.getPayload());
        // Only the proposal id and payment method are sent; the proposal already carries the trip.
        new AcceptProposalRequest(whoAmI(), cityId(), client(), payload.getSelectedProposalContainer().getProposal().getProposalId(),
                payload.getPaymentMethod(), response -> dispatch(AcceptProposalResponseEvent.class, response),
                error -> dispatch(error instanceof AuthError ? AcceptProposalAuthErrorEvent.class : AcceptProposalErrorEvent.class, error)).send();
        // From here only handleAcceptProposalResponse moves on, to waiting for a driver.
        return new RequestingAcceptProposalState(payload);
    }

    public State handleAcceptProposalResponse(State state, AcceptProposalResponseEvent event) {
        // The payload is kept, so the searching state still has the trip's core.
        return state instanceof RequestingAcceptProposalState ? new SearchingForDriverState((ProposalStatePayload) state.getPayload()) : null;
    }

    public State handleProposalExpired(State state, ProposalExpiredEvent event) {
        // Only the list for now is refreshed when its proposals expire, by asking again for the
        // same trip.
        return state instanceof ProposalsListState ? requestProposals(core(state)) : null;
    }

    /**
     * Handled in any state: the link's points replace the current trip.
     */
    public State handleDeeplinkReceived(State state, DeeplinkReceivedEvent event) {
        ProposalDeeplink link = event.getPayload().getDeeplink();
        // The trip is built from the link with one passenger, and requestProposals picks proposals
        // or timeslots from its flag.
        return requestProposals(new CorePayload(link.getOrigin(), link.getOriginAddress(), link.getDestination(),
                link.getDestinationAddress(), 1));
    }
}

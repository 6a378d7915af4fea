/*
 * Handles each failure of asking for or accepting proposals in two steps: the error event turns
 * the proposal state into a bottom-sheet error state carrying the button event to send back, and
 * that button's handler picks where the rider goes next. Every handler returns null unless the
 * state has a proposal payload. Buttons lead to the proposal list with the error cleared, to
 * changing the dropoff or pickup through IdleEventHandler, to a fresh pickup-only trip, or to
 * NoAuthCredentialsState. A missing driver instead asks for proposals again.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent;
import via.rider.statemachine.events.GoToStoreEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAcceptanceRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalCantProposalSmallVanWithCBErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalCreditCardInvalidErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalRiderMissingCPFErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherCodeErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownInactiveErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownResponseErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSubscriptionRequiredErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.NoAuthCredentialsState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A failed proposal request or booking shows its error with the button event that answers it; the
 * buttons go back to the proposals (booking errors), to changing the trip (proposal errors), or to
 * the login (auth errors).
 */
public class ProposalErrorEventHandlerImpl extends HandlerSupport implements ProposalErrorEventHandler {

    /**
     * The guard every handler here uses: only states whose payload is a ProposalStatePayload take
     * these events.
     */
    private static boolean proposal(State state) {
        return state.getPayload() instanceof ProposalStatePayload;
    }

    /**
     * okEvent is the event the sheet's button sends; it is stored in the error state built below.
     */
    private static State error(State state, Event<?> event, Class<? extends Event> okEvent) {
        if (!proposal(state)) return null;
        Object error = event.getPayload();
        // The payload must be an APIError, used as it is, or a Throwable, whose message is wrapped
        // in a new APIError; a null message becomes the text "null".
        APIError apiError = error instanceof APIError ? (APIError) error : new APIError(String.valueOf(((Throwable) error).getMessage()));
        // The error is attached to the proposal payload with withError, so it travels with the
        // trip and the proposals.
        return new GetProposalShowBottomSheetErrorState(((ProposalStatePayload) state.getPayload()).withError(apiError), okEvent);
    }

    /**
     * With no proposals there is no list to return to, so this gives null; otherwise the list
     * comes back with its error cleared.
     */
    private static State toList(State state) {
        if (!proposal(state) || ((ProposalStatePayload) state.getPayload()).getProposals().isEmpty()) return null;
        return ProposalEventHandler.list(((ProposalStatePayload) state.getPayload()).withError(null));
    }

    /**
     * Keeps only the pickup point, its address and the passenger count; the dropoff and its
     * address are dropped, and the pickup-time flag is not carried over.
     */
    static State toFirstIdle(State state) {
        CorePayload core = core(state);
        CorePayload trip = new CorePayload(core.getOriginLatLng(), core.getOriginAddress(), null, null, core.getPassengers());
        // The camera goes back to the pickup at the default zoom of 16.
        return new SetOriginState(new IdleStatePayload(trip, core.getOriginLatLng(), IdleEventHandler.DEFAULT_ZOOM));
    }

    /**
     * A generic failure of the proposal request; its OK button sends the rider to change the
     * dropoff.
     */
    public State handleGetProposalError(State state, GetProposalErrorEvent event) {
        return error(state, event, GetProposalErrorOkBtnEvent.class);
    }

    public State handleGetProposalErrorOkBtn(State state, GetProposalErrorOkBtnEvent event) {
        // toEditDestination builds the after-proposal dropoff state with the camera on the dropoff
        // at zoom 16.
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * Its OK button, like those of the two pricing-breakdown errors further down, leads to
     * changing the dropoff.
     */
    public State handleProposalPricingBreakdownError(State state, ProposalPricingBreakdownErrorEvent event) {
        return error(state, event, ProposalPricingBreakdownErrorOkBtnEvent.class);
    }

    public State handleProposalPricingBreakdownErrorOkBtn(State state, ProposalPricingBreakdownErrorOkBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * Cancelling the update prompt leaves the rider changing the dropoff, the same end as going to
     * the store.
     */
    public State handleUnsupportedAppVersionErrorCancelBtn(State state, UnsupportedAppVersionErrorCancelBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    public State handleGoToStore(State state, GoToStoreEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * A plain API error dialog returns to the proposal list, if there is one.
     */
    public State handleClickApiErrorDialogButton(State state, ClickApiErrorDialogButtonEvent event) {
        return toList(state);
    }

    /**
     * Answered by the cancel button; the update button, handled at the end, also ends on changing
     * the dropoff.
     */
    public State handleGetProposalUnsupportedAppVersion(State state, GetProposalUnsupportedAppVersionEvent event) {
        return error(state, event, UnsupportedAppVersionErrorCancelBtnEvent.class);
    }

    /**
     * Its OK button leads to NoAuthCredentialsState with this error.
     */
    public State handleGetProposalAuthError(State state, GetProposalAuthErrorEvent event) {
        return error(state, event, GetProposalAuthErrorOkBtnEvent.class);
    }

    /**
     * Subscription required: the OK button goes back to changing the dropoff.
     */
    public State handleGetProposalSubscriptionRequiredError(State state, GetProposalSubscriptionRequiredErrorEvent event) {
        return error(state, event, GetProposalSubscriptionRequiredErrorOkBtnEvent.class);
    }

    /**
     * Like most OK buttons on request errors, this one goes through toEditDestination.
     */
    public State handleGetProposalSubscriptionRequiredErrorOkBtn(State state, GetProposalSubscriptionRequiredErrorOkBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * A refused ride on request: OK goes back to changing the dropoff.
     */
    public State handleGetProposalRideRefusedError(State state, GetProposalRideRefusedErrorEvent event) {
        return error(state, event, GetProposalRideRefusedErrorOkBtnEvent.class);
    }

    public State handleGetProposalRideRefusedErrorOkBtn(State state, GetProposalRideRefusedErrorOkBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * Shown with the positive button's event; the positive and negative buttons both go back to
     * changing the dropoff.
     */
    public State handleGetProposalAccountInactiveError(State state, GetProposalAccountInactiveErrorEvent event) {
        return error(state, event, GetProposalAccountInactivePositiveBtnEvent.class);
    }

    public State handleGetProposalAccountInactivePositiveBtn(State state, GetProposalAccountInactivePositiveBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    public State handleGetProposalAccountInactiveNegativeBtn(State state, GetProposalAccountInactiveNegativeBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * Payment nonce errors, whether from booking now or prescheduling, share one OK event that
     * returns to the proposal list.
     */
    public State handlePaymentNonceError(State state, PaymentNonceErrorEvent event) {
        return error(state, event, PaymentNonceErrorOkBtnEvent.class);
    }

    /**
     * Uses the same OK event as the booking-time nonce error, so prescheduling also ends on the
     * list.
     */
    public State handlePreschedulePaymentNonceError(State state, PreschedulePaymentNonceErrorEvent event) {
        return error(state, event, PaymentNonceErrorOkBtnEvent.class);
    }

    public State handlePaymentNonceErrorOkBtn(State state, PaymentNonceErrorOkBtnEvent event) {
        return toList(state);
    }

    /**
     * Shown with the dismiss event; resend, resend done and dismiss all lead to changing the
     * dropoff.
     */
    public State handleGetProposalEmailVerificationError(State state, GetProposalEmailVerificationErrorEvent event) {
        return error(state, event, GetProposalEmailVerificationErrorDismissBtnEvent.class);
    }

    /**
     * Pressing resend also leaves the sheet for the dropoff step; this handler sends nothing
     * itself.
     */
    public State handleGetProposalEmailVerificationErrorResendEmailBtn(State state, GetProposalEmailVerificationErrorResendEmailBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    public State handleGetProposalEmailVerificationErrorResendEmailDone(State state, GetProposalEmailVerificationErrorResendEmailDoneEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    public State handleGetProposalEmailVerificationErrorDismissBtn(State state, GetProposalEmailVerificationErrorDismissBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * Its OK button returns to the dropoff step.
     */
    public State handleGetProposalSkipBillingAnnouncementError(State state, GetProposalSkipBillingAnnouncementErrorEvent event) {
        return error(state, event, GetProposalSkipBillingAnnouncementErrorOkBtnEvent.class);
    }

    /**
     * No sheet here: this error goes straight to a new pickup-only trip, from which the rider sets
     * the dropoff again.
     */
    public State handleProposalResetToFirstIdleStateError(State state, ProposalResetToFirstIdleStateErrorEvent event) {
        return proposal(state) ? toFirstIdle(state) : null;
    }

    public State handleGetProposalSkipBillingAnnouncementErrorOkBtn(State state, GetProposalSkipBillingAnnouncementErrorOkBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * The error that error() stored in the payload is handed to NoAuthCredentialsState.
     */
    public State handleGetProposalAuthErrorOkBtn(State state, GetProposalAuthErrorOkBtnEvent event) {
        return proposal(state) ? new NoAuthCredentialsState(((ProposalStatePayload) state.getPayload()).getError()) : null;
    }

    /**
     * This reset-origin sheet's OK button is the only one here that reopens the pickup, through
     * toEditOrigin with the camera on the pickup.
     */
    public State handleGetProposalResetOriginError(State state, GetProposalResetOriginErrorEvent event) {
        return error(state, event, GetProposalResetOriginErrorOkBtnEvent.class);
    }

    public State handleGetProposalResetOriginErrorOkBtn(State state, GetProposalResetOriginErrorOkBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditOrigin(state) : null;
    }

    /**
     * Reset destination: OK returns to changing the dropoff.
     */
    public State handleGetProposalResetDestinationError(State state, GetProposalResetDestinationErrorEvent event) {
        return error(state, event, GetProposalResetDestinationErrorOkBtnEvent.class);
    }

    public State handleGetProposalResetDestinationErrorOkBtn(State state, GetProposalResetDestinationErrorOkBtnEvent event) {
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }

    /**
     * Both pricing-breakdown errors reuse the OK event of ProposalPricingBreakdownErrorEvent.
     */
    public State handleGetProposalPricingBreakdownInactiveError(State state, GetProposalPricingBreakdownInactiveErrorEvent event) {
        return error(state, event, ProposalPricingBreakdownErrorOkBtnEvent.class);
    }

    public State handleGetProposalPricingBreakdownResponseError(State state, GetProposalPricingBreakdownResponseErrorEvent event) {
        return error(state, event, ProposalPricingBreakdownErrorOkBtnEvent.class);
    }

    /**
     * Most booking errors from here on return to the proposal list; this generic one does so
     * through its OK button.
     */
    public State handleAcceptProposalError(State state, AcceptProposalErrorEvent event) {
        return error(state, event, AcceptProposalErrorOkBtnEvent.class);
    }

    /**
     * The invalid card, missing CPF, voucher and voucher code errors all reuse the generic booking
     * OK event, so they end on the list too.
     */
    public State handleAcceptProposalCreditCardInvalidError(State state, AcceptProposalCreditCardInvalidErrorEvent event) {
        return error(state, event, AcceptProposalErrorOkBtnEvent.class);
    }

    public State handleAcceptProposalRiderMissingCPFError(State state, AcceptProposalRiderMissingCPFErrorEvent event) {
        return error(state, event, AcceptProposalErrorOkBtnEvent.class);
    }

    public State handleAcceptProposalVoucherError(State state, AcceptProposalVoucherErrorEvent event) {
        return error(state, event, AcceptProposalErrorOkBtnEvent.class);
    }

    public State handleAcceptProposalVoucherCodeError(State state, AcceptProposalVoucherCodeErrorEvent event) {
        return error(state, event, AcceptProposalErrorOkBtnEvent.class);
    }

    /**
     * A booking auth error also ends in NoAuthCredentialsState, through its own OK event.
     */
    public State handleAcceptProposalAuthError(State state, AcceptProposalAuthErrorEvent event) {
        return error(state, event, AcceptProposalAuthErrorOkBtnEvent.class);
    }

    /**
     * Double booking: OK returns to the proposal list.
     */
    public State handleAcceptProposalDoubleBookingError(State state, AcceptProposalDoubleBookingErrorEvent event) {
        return error(state, event, AcceptProposalDoubleBookingErrorOkBtnEvent.class);
    }

    /**
     * The one OK event that five booking errors share.
     */
    public State handleAcceptProposalErrorOkBtn(State state, AcceptProposalErrorOkBtnEvent event) {
        return toList(state);
    }

    /**
     * Shown with the negative button's event; the positive and negative buttons both return to the
     * list.
     */
    public State handleAcceptProposalPaymentMethodNotSupportedError(State state, AcceptProposalPaymentMethodNotSupportedErrorEvent event) {
        return error(state, event, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent.class);
    }

    public State handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(State state, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent event) {
        return toList(state);
    }

    public State handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(State state, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent event) {
        return toList(state);
    }

    public State handleAcceptProposalAuthErrorOkBtn(State state, AcceptProposalAuthErrorOkBtnEvent event) {
        return proposal(state) ? new NoAuthCredentialsState(((ProposalStatePayload) state.getPayload()).getError()) : null;
    }

    public State handleAcceptProposalDoubleBookingErrorOkBtn(State state, AcceptProposalDoubleBookingErrorOkBtnEvent event) {
        return toList(state);
    }

    /**
     * The single- and multiple-proposal OK buttons both return to the list.
     */
    public State handleAcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtn(State state, AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent event) {
        return toList(state);
    }

    public State handleAcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtn(State state, AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent event) {
        return toList(state);
    }

    /**
     * Always shown with the multiple-proposal OK event, whatever the number of proposals.
     */
    public State handleAcceptProposalCantProposalSmallVanWithCBError(State state, AcceptProposalCantProposalSmallVanWithCBErrorEvent event) {
        return error(state, event, AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent.class);
    }

    /**
     * Cancel and OK on a refused booking both return to the list.
     */
    public State handleAcceptProposalRefusedErrorCancelBtn(State state, AcceptProposalRefusedErrorCancelBtnEvent event) {
        return toList(state);
    }

    /**
     * Answered by its OK button; the cancel button, handled above, has the same effect.
     */
    public State handleAcceptProposalRefusedError(State state, AcceptProposalRefusedErrorEvent event) {
        return error(state, event, AcceptProposalRefusedErrorOkBtnEvent.class);
    }

    /**
     * No sheet from this handler: proposals are asked for again for the same trip's core payload.
     */
    public State handleAcceptProposalNoAvailableDriver(State state, AcceptProposalNoAvailableDriverEvent event) {
        return proposal(state) ? ProposalEventHandler.requestProposals(core(state)) : null;
    }

    /**
     * Same cancel event as the request-side version, so the rider ends up changing the dropoff.
     */
    public State handleAcceptProposalUnsupportedAppVersion(State state, AcceptProposalUnsupportedAppVersionEvent event) {
        return error(state, event, UnsupportedAppVersionErrorCancelBtnEvent.class);
    }

    /**
     * Shown with the negative button's event, which returns to the list.
     */
    public State handleAcceptProposalAcceptanceRefusedError(State state, AcceptProposalAcceptanceRefusedErrorEvent event) {
        return error(state, event, AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent.class);
    }

    public State handleAcceptProposalAcceptanceRefusedErrorNegativeBtn(State state, AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent event) {
        return toList(state);
    }

    public State handleAcceptProposalRefusedErrorOkBtn(State state, AcceptProposalRefusedErrorOkBtnEvent event) {
        return toList(state);
    }

    /**
     * The payload must be a Runnable. It runs before the guard, so it runs even when the state is
     * not a proposal state; after that the rider goes to changing the dropoff.
     */
    public State handleUnsupportedAppVersionErrorUpdateBtn(State state, UnsupportedAppVersionErrorUpdateBtnEvent event) {
        ((Runnable) event.getPayload()).run();
        return proposal(state) ? IdleEventHandler.toEditDestination(state) : null;
    }
}

/*
 * Declares how the state machine responds to proposal error events. Every method takes the current
 * State and one specific event object, and returns a State. Most parameters are either an error
 * event from the proposal error package or an action event from its actions subpackage, usually a
 * button such as Ok, Cancel, Positive, Negative or Dismiss. An error and its follow-up actions
 * arrive as separate events, so they reach separate methods. Two methods take events from the
 * general events package instead.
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
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * No method here has a default body, so every implementing class must define all of them, and
 * adding a method forces each implementation to add it too. Every method's event parameter has a
 * type that appears in no other signature, so the event type alone tells which handler it belongs
 * to. The interface declares no dispatch method of its own.
 */
public interface ProposalErrorEventHandler extends IEventHandler {

    /** GetProposal Errors **/
    State handleGetProposalError(State currentState, GetProposalErrorEvent event);

    /**
     * This is the follow-up to handleGetProposalError. Its event type comes from the actions
     * subpackage, while the error event comes from the error package, so the failure and the
     * button press are handled as two separate transitions.
     */
    State handleGetProposalErrorOkBtn(State currentState, GetProposalErrorOkBtnEvent event);

    /**
     * This error and its Ok handler on the next line have the same name as the
     * GetProposalPricingBreakdown errors declared further down, minus the GetProposal prefix. Each
     * is a distinct event type with its own method.
     */
    State handleProposalPricingBreakdownError(State currentState, ProposalPricingBreakdownErrorEvent event);

    State handleProposalPricingBreakdownErrorOkBtn(State currentState, ProposalPricingBreakdownErrorOkBtnEvent event);

    /**
     * Unlike the two unsupported-version error events, this cancel event and the matching update
     * event have no GetProposal or AcceptProposal prefix. Neither handler is tied by name to
     * either error path.
     */
    State handleUnsupportedAppVersionErrorCancelBtn(State currentState, UnsupportedAppVersionErrorCancelBtnEvent event);

    /**
     * This method and the next take events from the general events package. Every other parameter
     * type in this interface comes from the proposal error package or its actions subpackage.
     */
    State handleGoToStore(State currentState, GoToStoreEvent event);

    State handleClickApiErrorDialogButton(State currentState, ClickApiErrorDialogButtonEvent event);

    State handleGetProposalUnsupportedAppVersion(State currentState, GetProposalUnsupportedAppVersionEvent event);

    State handleGetProposalAuthError(State currentState, GetProposalAuthErrorEvent event);

    State handleGetProposalSubscriptionRequiredError(State currentState, GetProposalSubscriptionRequiredErrorEvent event);

    State handleGetProposalSubscriptionRequiredErrorOkBtn(State currentState, GetProposalSubscriptionRequiredErrorOkBtnEvent event);

    State handleGetProposalRideRefusedError(State currentState, GetProposalRideRefusedErrorEvent event);

    State handleGetProposalRideRefusedErrorOkBtn(State currentState, GetProposalRideRefusedErrorOkBtnEvent event);

    /**
     * This error is followed by two separate button handlers, positive and negative. An
     * implementation can therefore return different States depending on which choice was made.
     */
    State handleGetProposalAccountInactiveError(State currentState, GetProposalAccountInactiveErrorEvent event);

    State handleGetProposalAccountInactivePositiveBtn(State currentState, GetProposalAccountInactivePositiveBtnEvent event);

    State handleGetProposalAccountInactiveNegativeBtn(State currentState, GetProposalAccountInactiveNegativeBtnEvent event);

    State handlePaymentNonceError(State currentState, PaymentNonceErrorEvent event);

    State handlePaymentNonceErrorOkBtn(State currentState, PaymentNonceErrorOkBtnEvent event);

    /**
     * The email-verification error has three follow-up handlers: a resend button, a resend-done
     * event and a dismiss button. The button press and the completion of the resend are distinct
     * event types, each with its own method.
     */
    State handleGetProposalEmailVerificationError(State currentState, GetProposalEmailVerificationErrorEvent event);

    State handleGetProposalEmailVerificationErrorResendEmailBtn(State currentState, GetProposalEmailVerificationErrorResendEmailBtnEvent event);

    State handleGetProposalEmailVerificationErrorResendEmailDone(State currentState, GetProposalEmailVerificationErrorResendEmailDoneEvent event);

    State handleGetProposalEmailVerificationErrorDismissBtn(State currentState, GetProposalEmailVerificationErrorDismissBtnEvent event);

    State handleGetProposalSkipBillingAnnouncementError(State currentState, GetProposalSkipBillingAnnouncementErrorEvent event);

    /**
     * Unlike its neighbours, this event name has no GetProposal or AcceptProposal prefix.
     */
    State handleProposalResetToFirstIdleStateError(State currentState, ProposalResetToFirstIdleStateErrorEvent event);

    State handleGetProposalSkipBillingAnnouncementErrorOkBtn(State currentState, GetProposalSkipBillingAnnouncementErrorOkBtnEvent event);

    /**
     * This is the Ok handler for handleGetProposalAuthError. It sits apart from that method, and
     * declaration order has no effect on behaviour.
     */
    State handleGetProposalAuthErrorOkBtn(State currentState, GetProposalAuthErrorOkBtnEvent event);

    /** GetProposalResetError **/
    State handleGetProposalResetOriginError(State currentState, GetProposalResetOriginErrorEvent event);

    /** GetProposalResetOriginErrorOkBtnEvent **/
    State handleGetProposalResetOriginErrorOkBtn(State currentState, GetProposalResetOriginErrorOkBtnEvent event);

    /**
     * This mirrors the reset-origin pair above, with one error handler and one Ok handler for the
     * destination.
     */
    State handleGetProposalResetDestinationError(State currentState, GetProposalResetDestinationErrorEvent event);

    State handleGetProposalResetDestinationErrorOkBtn(State currentState, GetProposalResetDestinationErrorOkBtnEvent event);

    /**
     * This error and the next one are separate event types. They are distinct from
     * ProposalPricingBreakdownErrorEvent, which has its own Ok handler.
     */
    State handleGetProposalPricingBreakdownInactiveError(State currentState, GetProposalPricingBreakdownInactiveErrorEvent event);

    State handleGetProposalPricingBreakdownResponseError(State currentState, GetProposalPricingBreakdownResponseErrorEvent event);

    /** AcceptProposal Errors **/
    State handleAcceptProposalError(State currentState, AcceptProposalErrorEvent event);

    /**
     * The credit card, CPF, voucher and voucher code errors declared here have no button handlers
     * with matching names in this interface.
     */
    State handleAcceptProposalCreditCardInvalidError(State currentState, AcceptProposalCreditCardInvalidErrorEvent event);

    State handleAcceptProposalRiderMissingCPFError(State currentState, AcceptProposalRiderMissingCPFErrorEvent event);

    State handleAcceptProposalVoucherError(State currentState, AcceptProposalVoucherErrorEvent event);

    State handleAcceptProposalVoucherCodeError(State currentState, AcceptProposalVoucherCodeErrorEvent event);

    State handleAcceptProposalAuthError(State currentState, AcceptProposalAuthErrorEvent event);

    State handleAcceptProposalDoubleBookingError(State currentState, AcceptProposalDoubleBookingErrorEvent event);

    /** AcceptProposal Errors OK Buttons **/
    State handleAcceptProposalErrorOkBtn(State currentState, AcceptProposalErrorOkBtnEvent event);

    /**
     * The not-supported payment method error is followed by an announcement with positive and
     * negative buttons. Each button arrives as its own event type.
     */
    State handleAcceptProposalPaymentMethodNotSupportedError(State currentState, AcceptProposalPaymentMethodNotSupportedErrorEvent event);

    State handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(State currentState, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent event);

    State handleAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(State currentState, AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent event);

    State handleAcceptProposalAuthErrorOkBtn(State currentState, AcceptProposalAuthErrorOkBtnEvent event);

    /**
     * This is the Ok handler for the double-booking error declared above.
     */
    State handleAcceptProposalDoubleBookingErrorOkBtn(State currentState, AcceptProposalDoubleBookingErrorOkBtnEvent event);

    /**
     * The small-van error has two Ok button event types, one for a single proposal and one for
     * multiple proposals. Because the difference lives in the event type, each case reaches its
     * own method and can return a different State.
     */
    State handleAcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtn(State currentState, AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent event);

    State handleAcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtn(State currentState, AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent event);

    State handleAcceptProposalCantProposalSmallVanWithCBError(State currentState, AcceptProposalCantProposalSmallVanWithCBErrorEvent event);

    /**
     * The refused error has both a cancel handler here and an Ok handler further down. They are
     * two separate event types for the same error.
     */
    State handleAcceptProposalRefusedErrorCancelBtn(State currentState, AcceptProposalRefusedErrorCancelBtnEvent event);

    State handleAcceptProposalRefusedError(State currentState, AcceptProposalRefusedErrorEvent event);

    /**
     * This event comes from the actions subpackage, but its name is not a button name and no error
     * event with a matching name is declared here.
     */
    State handleAcceptProposalNoAvailableDriver(State currentState, AcceptProposalNoAvailableDriverEvent event);

    State handleAcceptProposalUnsupportedAppVersion(State currentState, AcceptProposalUnsupportedAppVersionEvent event);

    /**
     * The acceptance-refused error has only a negative-button handler, on the next line, among the
     * methods of this interface.
     */
    State handleAcceptProposalAcceptanceRefusedError(State currentState, AcceptProposalAcceptanceRefusedErrorEvent event);

    State handleAcceptProposalAcceptanceRefusedErrorNegativeBtn(State currentState, AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent event);

    State handleAcceptProposalRefusedErrorOkBtn(State currentState, AcceptProposalRefusedErrorOkBtnEvent event);

    /**
     * This is the update-button counterpart of handleUnsupportedAppVersionErrorCancelBtn. Like
     * that method, its event type has no GetProposal or AcceptProposal prefix.
     */
    State handleUnsupportedAppVersionErrorUpdateBtn(State currentState, UnsupportedAppVersionErrorUpdateBtnEvent event);

}

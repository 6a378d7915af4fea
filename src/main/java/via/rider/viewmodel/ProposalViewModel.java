/*
 * Derives the proposals panel's bindings from the current state and sends one-off view actions on
 * chosen transitions. onStateChanged first refreshes the per-list state (expiry timer, zoom mode,
 * rider position) each time the list is entered. It then matches the pair of old and new state to
 * a single view action: terms, payment verification, a booked-for-later dialog, the
 * searching-for-driver screen, or an error. Most getters depend only on the state's class; some
 * read the payload's selected proposal. isPrimaryButtonEnabled and getBottomViewVisibility read
 * the PrescheduleViewModel holder, so it must be set before they are bound.
 */
package via.rider.viewmodel;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import bubble.dan.R;
import via.rider.RiderConsts;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.common.dialog.ViaAlertDialog;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.PaymentVerificationPayload;
import via.rider.model.ProposalZoomType;
import via.rider.model.RecentExpenseCode;
import via.rider.model.payments.PaymentRequest;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.repository.FeatureToggleRepository;
import via.rider.statemachine.events.proposal.ClickAcceptProposalEvent;
import via.rider.statemachine.events.proposal.ProposalExpiredEvent;
import via.rider.statemachine.events.proposal.SelectProposalEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickScheduleIconEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.ProposalContainer;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.proposal.ConfirmingProposalState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState;
import via.rider.statemachine.states.proposal.RequestingProposalsState;
import via.rider.statemachine.states.proposal.SearchingForDriverState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.viewaction.AnnouncementActionPayload;
import via.rider.statemachine.viewaction.AnnouncementUtilsPayload;
import via.rider.statemachine.viewaction.ButtonActionPayload;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.statemachine.viewaction.UnsupportedVersionPayload;
import via.rider.util.DateFormatUtils;
import via.rider.util.LocationCallbackManager;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The proposals panel: the list while proposals are shown, a spinner while they are asked for or
 * booked; it walks the screen through booking (terms, payment, then waiting for a driver, or for a ride
 * booked for later its confirmation) and shows errors with the button that answers them.
 */
public class ProposalViewModel extends RiderViewModel {
    /**
     * Holder of the scheduler's view model. It is read by isPrimaryButtonEnabled and
     * getBottomViewVisibility.
     */
    private MutableLiveData<PrescheduleViewModel> prescheduleViewModel;
    /**
     * Created on entering the proposals list and dropped on any state outside it. Moves within the
     * list keep it.
     */
    private ProposalViewNew.ProposalTimerAction timerAction;
    /**
     * Reset to the trip view each time the list is entered, and flipped by onZoomClick.
     */
    private ProposalZoomType zoomType = ProposalZoomType.ORIGIN_DESTINATION;
    /**
     * Filled by the location request made on entering the list. While it is null, the pickup zoom
     * falls back to the origin alone.
     */
    private LatLng riderLatLng;

    public void setPrescheduleViewModel(MutableLiveData<PrescheduleViewModel> prescheduleViewModel) {
        this.prescheduleViewModel = prescheduleViewModel;
    }

    public MutableLiveData<PrescheduleViewModel> getPrescheduleViewModel() {
        return prescheduleViewModel;
    }

    /** The markers follow the state themselves; the panel does not drive them. */
    public void setMarkersViewModel(MutableLiveData<MarkersViewModel> markersViewModel) {
    }

    @Override
    public void onStateChanged(State newState, State oldState) {
        // Only a move into the list from another state starts a fresh timer, zoom and location
        // request. A list-to-list change, such as a selection, keeps them. The timer reads its
        // expiry from the new state and dispatches ProposalExpiredEvent when it runs out.
        if (newState instanceof ProposalsListState && !(oldState instanceof ProposalsListState)) {
            timerAction = new ProposalViewNew.ProposalTimerAction(new ProposalExpirySupplier<>((ProposalState<?>) newState),
                    () -> dispatch(ProposalExpiredEvent.class, null));
            zoomType = ProposalZoomType.ORIGIN_DESTINATION;
            // The callback only stores the fix. The zoom made on the next line does not wait for
            // it.
            LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LatLngListener) latLng -> riderLatLng = latLng);
            zoomToTrip();
        } else if (!(newState instanceof ProposalsListState)) {
            timerAction = null;
        }
        // Runs after the timer is set or cleared, so whatever the base class triggers already sees
        // the new timer.
        super.onStateChanged(newState, oldState);
        // Null when the new state carries some other kind of payload.
        ProposalStatePayload payload = newState.getPayload() instanceof ProposalStatePayload ? (ProposalStatePayload) newState.getPayload() : null;
        if (newState instanceof ConfirmingProposalState) {
            // Entering confirmation shows the terms announcement for the selected ride.
            sendViewAction("show_terms_and_conditions_announcement_action", payload.getSelectedProposalContainer().getRide());
        } else if (oldState instanceof ConfirmingProposalState && (newState instanceof RequestingPaymentNonceState
                || newState instanceof RequestingImmediateAcceptPrescheduleProposalState)) {
            RideProposal proposal = payload.getSelectedProposalContainer().getProposal();
            // The price in cents is narrowed to int. The last flag is true when the payload has a
            // ride schedule, that is, a ride booked for later.
            sendViewAction("activity_show_payment_verification", new PaymentVerificationPayload(new PaymentRequest(
                    (int) proposal.getPriceCents(), proposal.getCurrency(), false, true), PaymentAction.PURCHASE_RIDE, "proposal",
                    payload.getRideSchedule() != null));
        } else if (oldState instanceof RequestingImmediateAcceptPrescheduleProposalState && newState instanceof IdleState) {
            // Reached only when an immediate accept of a ride booked for later returns to idle, so
            // the rider is told the booking went through.
            sendViewAction("SHOW_ALERT_DIALOG_ACTION", new ViaAlertDialog(getString(R.string.prescheduled_ride_booked_title),
                    getString(R.string.prescheduled_ride_booked_message), getString(R.string.ok)));
        } else if (newState instanceof SearchingForDriverState && oldState instanceof RequestingAcceptProposalState) {
            // Only a move from the accept request opens the searching screen. Other ways into
            // SearchingForDriverState send nothing. The pickup time and time slot are passed as
            // null, which means now.
            ProposalContainer selected = payload.getSelectedProposalContainer();
            CorePayload core = payload.getCorePayload();
            sendViewAction("start_searching_for_driver_activity", new StartSearchingPayload(core.getOriginLatLng(),
                    core.getDestinationLatLng(), null, core.getPassengers(), selected.getRide(), payload.getPaymentMethod(),
                    selected.getRide().getRideSupplier(), AccessFromScreenEnum.Proposal, null));
        } else if (newState instanceof GetProposalShowBottomSheetErrorState) {
            // The error state supplies the event that the error's buttons dispatch.
            showError(payload, ((GetProposalShowBottomSheetErrorState) newState).getOkEvent());
        }
    }

    /** Subscription and billing errors show their announcements; an outdated app asks to update (the update button opens the store); others show the error. */
    private void showError(ProposalStatePayload payload, Class<? extends Event> okEvent) {
        APIError error = payload.getError();
        ButtonActionPayload ok = new ButtonActionPayload(okEvent, null);
        // Null when no proposal is selected.
        Long proposalId = payload.getSelectedProposalContainer() == null ? null : payload.getSelectedProposalContainer().getProposal().getProposalId();
        // Maps each announcement button to the payload it dispatches.
        Map<AnnouncementButtonAction, ButtonActionPayload> buttons = new EnumMap<>(AnnouncementButtonAction.class);
        if (error instanceof SubscriptionRequiredError) {
            buttons.put(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM, ok);
            sendViewAction("show_subscription_announcement_action", new AnnouncementActionPayload(error, proposalId, buttons));
        } else if (error instanceof PaymentError || error instanceof CreditCardInvalid) {
            // OK and dismiss both lead to the same event.
            buttons.put(AnnouncementButtonAction.OK, ok);
            buttons.put(AnnouncementButtonAction.DISMISS, ok);
            sendViewAction("show_skip_billing_announcement_action", new AnnouncementActionPayload(error, proposalId, buttons));
        } else if (error instanceof UnsupportedAppVersion) {
            // The update button dispatches UnsupportedAppVersionErrorUpdateBtnEvent and runs the
            // store action; okEvent covers the other path.
            sendViewAction("unsupported_app_version_action", new UnsupportedVersionPayload((UnsupportedAppVersion) error,
                    UnsupportedAppVersionErrorUpdateBtnEvent.class, (Runnable) () -> sendViewAction("go_to_store", null), okEvent, null));
        } else {
            // Each of the three callbacks dispatches okEvent, whatever the dialog's outcome.
            sendViewAction("dialog_from_announcement_utils_action", new AnnouncementUtilsPayload(error,
                    done -> dispatch(okEvent, null), done -> dispatch(okEvent, null), done -> dispatch(okEvent, null)));
        }
    }

    private ProposalStatePayload payload() {
        // Null outside proposal payloads. Callers that go through isList() rely on list states
        // carrying one.
        return getState().getPayload() instanceof ProposalStatePayload ? (ProposalStatePayload) getState().getPayload() : null;
    }

    /** The proposals for now or, for a ride booked for later, the proposals for its pickup time. */
    private boolean isList() {
        return getState() instanceof ProposalsListState || isPrescheduleList();
    }

    private boolean isPrescheduleList() {
        return getState() instanceof PrescheduleProposalsListState;
    }

    private static int visibleIf(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    public List<ProposalRide> getProposals() {
        // Empty in every state other than the two list states.
        return isList() ? payload().getProposals() : Collections.emptyList();
    }

    public int getSelectedIndex() {
        ProposalStatePayload payload = payload();
        // -1 means nothing is selected. isAcceptButtonEnabled and getConfirmButtonText test for a
        // value of 0 or more.
        return payload == null || payload.getSelectedProposalContainer() == null ? -1 : payload.getSelectedProposalContainer().getIndex();
    }

    public void onProposalClick(int index) {
        // Passes the index as the event's data; the state machine decides what selecting means.
        dispatch(SelectProposalEvent.class, index);
    }

    public static String formatPrice(RideProposal proposal) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Uses the default locale's currency format with the proposal's currency code.
        // Currency.getInstance throws IllegalArgumentException for an unknown code.
        format.setCurrency(Currency.getInstance(proposal.getCurrency()));
        // Example: 1250 cents in USD under a US locale gives "$12.50".
        return format.format(proposal.getPriceCents() / 100.0);
    }

    /** The map fits the trip, or the pickup and the rider's position. */
    public void onZoomClick() {
        // Flips between the two modes. Example: trip view becomes pickup view, and a second click
        // goes back.
        zoomType = zoomType == ProposalZoomType.ORIGIN_DESTINATION ? ProposalZoomType.ORIGIN_PICKUP : ProposalZoomType.ORIGIN_DESTINATION;
        zoomToTrip();
        // Tells bindings such as getProposalZoomType that the mode changed.
        notifyChange();
    }

    private void zoomToTrip() {
        CorePayload core = payload() == null ? null : payload().getCorePayload();
        // With no core payload there is nothing to fit, so no camera action is sent.
        if (core == null) return;
        LatLng origin = core.getOriginLatLng();
        // Trip view fits origin and destination. Pickup view fits the origin and the rider's fix,
        // or the origin alone when no fix has arrived, which gives single-point bounds.
        LatLng other = zoomType == ProposalZoomType.ORIGIN_DESTINATION ? core.getDestinationLatLng() : riderLatLng != null ? riderLatLng : origin;
        LatLngBounds bounds = LatLngBounds.builder().include(origin.getGoogleStyleLatLng()).include(other.getGoogleStyleLatLng()).build();
        // The padding is the dimension resource in pixels. The payload's other fields are left
        // null.
        sendViewAction("map_camera_update_action", new MapCameraUpdatePayload(CameraUpdateFactory.newLatLngBounds(bounds,
                getDimension(R.dimen.map_bounds_padding)), null, null, null));
    }

    public int getProposalVisibility() {
        // Shown in every proposal state except while searching for a driver.
        return visibleIf(getState() instanceof ProposalState && !(getState() instanceof SearchingForDriverState));
    }

    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return timerAction;
    }

    public int getPrebookingShadowVisibility() {
        return View.GONE;
    }

    public RecentExpenseCode getRecentExpenseCode() {
        return null;
    }

    public int getExpenseCodeVisibility() {
        return View.GONE;
    }

    public int getProfilePaymentVisibility() {
        return visibleIf(isList());
    }

    public int getHeaderContainerVisibility() {
        return visibleIf(isList());
    }

    /** The scheduler's button takes the picked time once the timeslots are there. */
    public boolean isPrimaryButtonEnabled() {
        // True only in PrescheduleTimeslotsState, so the button stays disabled while the picked
        // time is being checked, even though the scheduler still shows.
        return getState() instanceof PrescheduleTimeslotsState && prescheduleViewModel.getValue().getTimeslots() != null;
    }

    public int getAcceptButtonVisibility() {
        // Only the list for now shows accept. The list for later uses the confirm button instead.
        return visibleIf(getState() instanceof ProposalsListState);
    }

    public boolean isAcceptButtonEnabled() {
        // Needs a list state and a selected proposal.
        return isList() && getSelectedIndex() >= 0;
    }

    public String getAcceptButtonText() {
        // With a selection the text includes its price; otherwise it asks the rider to choose.
        return isAcceptButtonEnabled() ? getString(R.string.proposal_accept_button, formatPrice(payload().getSelectedProposalContainer().getProposal()))
                : getString(R.string.proposal_choose_ride);
    }

    public float getAcceptButtonAlpha() {
        return isAcceptButtonEnabled() ? RiderConsts.ENABLED_ALPHA : RiderConsts.DISABLED_ALPHA;
    }

    /** The loading panel shows while proposals are asked for or one is booked. */
    public int getPricingBreakdownVisibility() {
        // Shown whenever getSpinnerState is 1 or 2.
        return visibleIf(getSpinnerState() != 0);
    }

    /** 1 while proposals are asked for (or a pickup time checked), 2 while one is booked, else 0. */
    public int getSpinnerState() {
        // Example: RequestingProposalsState gives 1, ConfirmingProposalState gives 2, and
        // ProposalsListState gives 0.
        if (getState() instanceof RequestingProposalsState || getState() instanceof RequestingValidatePrescheduledRideState) return 1;
        if (getState() instanceof RequestingPaymentNonceState || getState() instanceof RequestingAcceptProposalState
                || getState() instanceof ConfirmingProposalState || getState() instanceof RequestingImmediateAcceptPrescheduleProposalState) {
            return 2;
        }
        return 0;
    }

    public int getBookingDetailsVisibility() {
        return View.GONE;
    }

    public int getExtraPassengersVisibility() {
        return View.GONE;
    }

    public int getSpinnerViewVisibility() {
        return View.GONE;
    }

    public float getPrimaryButtonAlpha() {
        return isPrimaryButtonEnabled() ? RiderConsts.ENABLED_ALPHA : RiderConsts.DISABLED_ALPHA;
    }

    public boolean isPrimaryButtonTextActive() {
        return isPrimaryButtonEnabled();
    }

    /** Booking for later is offered beside the proposals for now, where the service allows it. */
    public int getScheduleIconVisibility() {
        // Builds a new FeatureToggleRepository on every read to check whether booking for later is
        // allowed.
        return visibleIf(getState() instanceof ProposalsListState
                && new FeatureToggleRepository(via.rider.ViaRiderApplication.getInstance()).allowPreschedulingRides());
    }

    public int getScheduleButtonVisibility() {
        return View.GONE;
    }

    /** The pickup time the listed proposals are for. */
    public String getScheduleHeaderText() {
        // Null outside the list for later. Inside it, the payload's ride schedule start time is
        // formatted with the prescheduled date-time formatter.
        return isPrescheduleList() ? getString(R.string.proposal_scheduled_pickup,
                DateFormatUtils.getPrescheduledDateTimeFormatter().format(payload().getRideSchedule().getStartTime())) : null;
    }

    /** The buttons: under the proposals, and under the scheduler (its button to take the picked time). */
    public int getBottomViewVisibility() {
        // Also shown while the scheduler is picking or checking a time, as judged by
        // PrescheduleViewModel.isPicking.
        return visibleIf(isList() || prescheduleViewModel.getValue().isPicking());
    }

    /** Books the picked proposal for the pickup time (PrescheduleViewModel takes its click). */
    public int getConfirmButtonVisibility() {
        return visibleIf(isPrescheduleList());
    }

    public String getConfirmButtonText() {
        // Null when not in the list for later or when nothing is selected.
        return isPrescheduleList() && getSelectedIndex() >= 0
                ? getString(R.string.proposal_schedule_button, formatPrice(payload().getSelectedProposalContainer().getProposal())) : null;
    }

    public int getZoomButtonVisibility() {
        return visibleIf(isList());
    }

    public ProposalZoomType getProposalZoomType() {
        return zoomType;
    }

    /** The scroll hint shows when the list holds more proposals than fit. */
    public int getIndicatorVisibility() {
        // Example: four proposals show the hint; three or fewer do not.
        return visibleIf(getProposals().size() > 3);
    }

    public int getProposalsListVisibility() {
        return visibleIf(isList());
    }

    public void onAcceptButtonClick(View view) {
        // Dispatches without data; the state machine works from the selection it already holds.
        dispatch(ClickAcceptProposalEvent.class, null);
    }

    public void onScheduleIconClick(View view) {
        // Dispatches without data; the state machine moves the screen on toward booking for later.
        dispatch(ClickScheduleIconEvent.class, null);
    }

    private static int getDimension(int resId) {
        // Pixel size of the dimension resource, rounded to whole pixels.
        return via.rider.ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(resId);
    }
}

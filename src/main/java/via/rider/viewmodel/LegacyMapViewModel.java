/*
 * Receives its delegate, controllers and views through setters, then, once startObserving is
 * called, pushes each non-transient state to the booking-flow, accepted-proposal, in-ride and
 * views-container controllers. While a driver has the ride and the activity is resumed, a
 * main-thread handler asks the session manager for a heartbeat every five seconds and dispatches
 * each reply as a RideHeartBeatEvent. The driver search runs in a separate activity, whose result
 * becomes a heartbeat, a no-driver event or a reset. Optional messages reach the info banner, and
 * a tap on the banner can open a WAV app or page.
 */
package via.rider.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import java.util.Arrays;
import java.util.Collection;

import bubble.dan.R;
import mvvm.core.EmptyState;
import state.mapping.StateClassMapper;
import via.rider.activities.BaseActivity;
import via.rider.activities.BaseActivity2;
import via.rider.activities.ProfileActivity;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.map.IdleBottomButtonsView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.ticket.TicketViewModel;
import via.rider.contracts.MapActivityDelegate;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideAddressHelper;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ViewsContainerController;
import via.rider.controllers.ZoomController;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CancelRideProposalRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.managers.SessionManager;
import via.rider.refactoring.components.EmailVerificationWarningViewNew;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.events.ride.RideHeartBeatEvent;
import via.rider.statemachine.payload.ProposalContainer;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RidePayload;
import via.rider.statemachine.states.NoAuthCredentialsState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.statemachine.State;
import via.statemachine.TransientState;

/**
 * The map screen's older parts, driven by the state: the booking buttons, the accepted-ride sheet and
 * in-ride views; waiting for a driver in its own screen; following the ride by heartbeat; messages
 * for the rider; back, loading and the end of the session.
 */
public class LegacyMapViewModel extends RiderViewModel {
    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
    /**
     * Request code for the driver search screen; getRequestCodes reports it, and
     * handleActivityResult ignores every other code.
     */
    public static final int REQUEST_SEARCHING_FOR_DRIVER = 2;
    /**
     * Gap between heartbeat requests while riding; the first request also waits this long after
     * polling starts.
     */
    private static final long RIDE_HEARTBEAT_MS = 5000;
    /**
     * Posts on the main thread, so pollRide and the views it reaches run there; the same handler
     * schedules every poll.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ZoomController zoomController = new ZoomController();
    private MapActivityDelegate delegate;
    private AcceptedProposalController acceptedProposalController;
    private ViewsContainerController viewsContainerController;
    private InRideController inRideController;
    private InterModalController interModalController;
    private BookRideFlowController bookRideFlowController;
    private SupportActionsController supportActionsController;
    private EmailVerificationWarningViewNew infoBannerView;
    private RelativeLayout contentLayout;
    private GoogleMap googleMap;
    /**
     * False until startObserving; update does nothing before then, so the controllers see no state
     * before the host has wired them.
     */
    private boolean observing;
    /**
     * Set by setLoading; while it is true, isInteractionBlocked reports true.
     */
    private boolean loading;
    /**
     * True from the first scheduled poll until pollRide finds a reason to stop; it keeps repeated
     * resumes and state changes from scheduling a second loop.
     */
    private boolean polling;
    private String wavAppPackage;
    private String wavAppWebUrl;
    /**
     * A profile deeplink waiting for onActivityCreated, which opens the profile once and then
     * clears it.
     */
    private Parcelable profileDeeplink;
    /**
     * One Runnable instance, so each postDelayed re-posts the same callback.
     */
    private final Runnable pollRide = this::pollRide;

    public void setActivityDelegate(MapActivityDelegate delegate) {
        this.delegate = delegate;
    }

    public void setAcceptedProposalController(AcceptedProposalController controller) {
        acceptedProposalController = controller;
    }

    public void setViewsContainerController(ViewsContainerController controller) {
        viewsContainerController = controller;
    }

    public void setInRideController(InRideController controller) {
        inRideController = controller;
    }

    public void setInterModalController(InterModalController controller) {
        interModalController = controller;
    }

    // The views below are driven by their own view models or controllers; this model keeps no reference.
    public void setInRideAddressHelper(InRideAddressHelper helper) {
    }

    public void setBookRideFlowController(BookRideFlowController controller) {
        bookRideFlowController = controller;
    }

    public void setSupportActionsController(SupportActionsController controller) {
        supportActionsController = controller;
    }

    public void setInfoBannerView(EmailVerificationWarningViewNew view) {
        infoBannerView = view;
        // A tap on the banner tries the WAV app or page set through the setters below; with
        // neither set, the tap does nothing.
        view.setOnClickListener(v -> openWavApp());
    }

    public void setContentLayout(RelativeLayout layout) {
        contentLayout = layout;
    }

    public void setDrawerLayout(ViaDrawerLayout drawerLayout) {
    }

    public void setDrawerFragment(Fragment fragment) {
    }

    public void setDrawerToggle(ViaDrawerToggle toggle) {
    }

    public void setMapMarkersView(MapWrapperLayout view) {
    }

    public void setActionButtonsView(TripSupportButtonNew view) {
    }

    public void setBottomPanelView(IdleBottomButtonsView view) {
    }

    public void setTicketView(TicketToggleButtonNew view, TicketViewModel ticketViewModel) {
    }

    public void setBottomSheetView(GenericBottomSheetView view) {
    }

    public void setTrackingViewModel(TrackingViewModel trackingViewModel, LifecycleOwner owner) {
    }

    /** During a ride, the button centres the map on the van. */
    public void setInRideLocationButton(InRideLocationButton button) {
        button.setOnClickListener(v -> {
            // The van position comes from the state's ride payload; in any other state, or before
            // the map is set, the tap does nothing.
            RideDetails ride = getState().getPayload() instanceof RidePayload ? ((RidePayload) getState().getPayload()).getRideDetails() : null;
            if (googleMap != null && ride != null && ride.getVanLocation() != null) {
                // Animates to zoom level 16, centred on the van.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ride.getVanLocation().getGoogleStyleLatLng(), 16f));
            }
        });
    }

    public void setGoogleMap(GoogleMap map) {
        googleMap = map;
    }

    public ZoomController getZoomController() {
        return zoomController;
    }

    /** From here on the screen's parts follow the state. */
    public void startObserving() {
        observing = true;
        // The current state is pushed at once, so views match it without waiting for the next
        // change.
        update(getState());
    }

    @Override
    public void onStateChanged(State newState, State oldState) {
        super.onStateChanged(newState, oldState);
        // The view gets the no-credentials action, with the state's payload, before the
        // controllers update.
        if (newState instanceof NoAuthCredentialsState) sendViewAction("no_auth_credentials_action", newState.getPayload());
        update(newState);
        // Entering an accepted or boarded state starts heartbeat polling; startPolling ignores the
        // call when a loop is already running.
        if (isRiding(getState())) startPolling();
    }

    private void update(State state) {
        // Transient states are skipped, so the controllers never see them. The five controllers
        // used below are dereferenced directly, so all of them must be set before startObserving.
        if (!observing || state instanceof TransientState) return;
        bookRideFlowController.update(state);
        acceptedProposalController.update(state);
        inRideController.update(state);
        viewsContainerController.update(state);
        // Intermodal data is cleared on every pushed state.
        interModalController.setInterModalData(null);
    }

    /** A driver has the ride: on the way to the pickup, or with the rider on board. */
    public static boolean isRiding(State state) {
        return state instanceof AcceptedState || state instanceof BoardedState;
    }

    public <S extends State, R> R mapState(Class<S> stateClass, StateClassMapper.Mapping<S, R> mapping, R defaultValue) {
        // Example: mapState(BoardedState.class, s -> s.getPayload(), null) gives the payload in a
        // boarded state (or a subclass) and null in any other state.
        return stateClass.isInstance(getState()) ? mapping.map(stateClass.cast(getState())) : defaultValue;
    }

    public void handleHeartBeat(HeartBeatResponse heartBeat, boolean initial) {
        // Every heartbeat, whether from polling, a login refresh, an opening intent or the search
        // screen, becomes one RideHeartBeatEvent.
        dispatch(RideHeartBeatEvent.class, heartBeat);
    }

    /** Follows the ride by heartbeat while the screen is in front. */
    private void startPolling() {
        // Without a delegate there is no activity to check or send from, so nothing is scheduled.
        if (polling || delegate == null) return;
        polling = true;
        handler.postDelayed(pollRide, RIDE_HEARTBEAT_MS);
    }

    private void pollRide() {
        BaseActivity2 activity = delegate.getActivity();
        // The loop ends when the ride is over, the activity is finishing, or the activity is below
        // RESUMED. Clearing polling lets onActivityResumed or the next riding state start the loop
        // again.
        if (!isRiding(getState()) || activity.isFinishing() || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            polling = false;
            return;
        }
        requestHeartBeat();
        // The poll is rescheduled only after a request is sent, so polls come 5 s apart, e.g. at 5
        // s, 10 s and 15 s after starting.
        handler.postDelayed(pollRide, RIDE_HEARTBEAT_MS);
    }

    private void requestHeartBeat() {
        BaseActivity2 activity = delegate.getActivity();
        // Without a rider identity, no heartbeat is sent.
        if (activity.getWhoAmI() == null) return;
        SessionManager.getInstance().sendHeartBeat(activity, activity.getWhoAmI(), true, activity.getAndroidDeviceId(), null, null, true,
                new RequestFailureInvestigation(LegacyMapViewModel.class, "requestHeartBeat"), response -> handleHeartBeat(response, false),
                error -> {
                    // Only authentication errors reach the state machine; other failures are
                    // dropped.
                    if (error instanceof AuthError) dispatch(AuthErrorEvent.class, error);
                });
    }

    @Override
    public Collection<Integer> getRequestCodes() {
        // Only the driver search code is claimed.
        return Arrays.asList(REQUEST_SEARCHING_FOR_DRIVER);
    }

    /**
     * A driver found: the heartbeat it came with starts the ride. No driver: fresh proposals (and the
     * reason). Cancelled or failed: back to planning.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SEARCHING_FOR_DRIVER) return;
        // A found driver needs RESULT_OK and a heartbeat extra; RESULT_OK without one falls
        // through to the other branches.
        if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("heartBeat") != null) {
            handleHeartBeat((HeartBeatResponse) data.getSerializableExtra("heartBeat"), false);
        } else if (data != null && data.getBooleanExtra("gotFTTGError", false)) {
            String message = data.getStringExtra("noAvailableDriverMessage");
            if (!TextUtils.isEmpty(message)) sendViewAction("show_error_dialog", new APIError(message));
            dispatch(AcceptProposalNoAvailableDriverEvent.class, null);
        } else {
            // Anything else, e.g. a cancel with no data, resets planning; result 4 also withdraws
            // the booked proposal first.
            if (resultCode == 4) cancelBookedProposal();
            dispatch(ProposalResetToFirstIdleStateErrorEvent.class, null);
        }
    }

    /** Result 4 without a cancel of the search screen's own (an announcement's "Cancel ride"): the booked proposal is withdrawn. */
    private void cancelBookedProposal() {
        ProposalContainer booked = getState().getPayload() instanceof ProposalStatePayload
                ? ((ProposalStatePayload) getState().getPayload()).getSelectedProposalContainer() : null;
        // Nothing is withdrawn unless the payload carries a selected proposal; the request's
        // outcome is only logged.
        if (booked == null) return;
        BaseActivity2 activity = delegate.getActivity();
        new CancelRideProposalRequest(activity.getWhoAmI(), booked.getProposal().getProposalId(), activity.getAndroidDeviceId(),
                activity.getAppVersion(), response -> logger.info("booking withdrawn"), error -> logger.warning("booking not withdrawn: " + error.getMessage())).send();
    }

    public void startSearchingForDriver(LatLng origin, LatLng destination, Long pickupTime, int passengers, ProposalRide proposal,
                                        PaymentMethod paymentMethod, RideSupplier rideSupplier, AccessFromScreenEnum accessFromScreen,
                                        String timeSlot) {
        BaseActivity2 activity = delegate.getActivity();
        // A pickup time marks the search as a pre-booking; the ETA text and the price are
        // formatted here from the proposal.
        Intent intent = new Intent(activity, SearchingForDriverActivity.class)
                .putExtra("proposalId", proposal.getProposal().getProposalId())
                .putExtra("rideSupplier", rideSupplier)
                .putExtra("isPrebookingWaitingForDriver", pickupTime != null)
                .putExtra("etaDescription", activity.getString(R.string.proposal_eta, proposal.getProposal().getPickupEtaMinutes()))
                .putExtra("rideCost", ProposalViewModel.formatPrice(proposal.getProposal()));
        // Stored while this activity is still in front, before the search screen starts.
        BaseActivity2.storeBlurredScreenshot(activity);
        activity.launchActivityForResult(intent, REQUEST_SEARCHING_FOR_DRIVER);
    }

    /** Opened without a heartbeat, the map asks whether the rider has a ride going. */
    public void handleIntent(Intent intent) {
        // The check is on the key only; an extra holding null still skips the request.
        if (!intent.hasExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT")) requestHeartBeat();
    }

    public void onActivityCreated() {
        if (profileDeeplink != null) {
            // Cleared after launching, so a later creation of the activity does not open the
            // profile again.
            delegate.getActivity().launchActivityForResult(new Intent(delegate.getActivity(), ProfileActivity.class), 3124);
            profileDeeplink = null;
        }
    }

    public void onActivityStarted() {
        // Re-pushes the current state so that views rebuilt on a restart match it; before
        // startObserving this does nothing.
        update(getState());
    }

    public void onActivityResumed() {
        // Restarts polling that pollRide stopped when the activity left RESUMED.
        if (isRiding(getState())) startPolling();
    }

    /** After a login: the new rider's ride (if any) is asked for. */
    public void refreshContent() {
        requestHeartBeat();
    }

    /** Passenger types (child, senior...) are not offered by the service, so the passengers sheet keeps one kind. */
    public void loadPlusOneTypes() {
        logger.info("no passenger types to load");
    }

    public void openFeedback() {
        supportActionsController.openSupport("feedback");
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // The progress view is found from the content layout's root. Before setContentLayout, or
        // when no such view exists, only the flag changes.
        View progress = contentLayout == null ? null : contentLayout.getRootView().findViewById(R.id.progress_layout);
        if (progress != null) progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean isInteractionBlocked() {
        // Taps are blocked while loading or during a transient state.
        return loading || getState() instanceof TransientState;
    }

    public void clearCredentials() {
        // Drops the session manager's session; the state is not changed here.
        SessionManager.getInstance().drop();
    }

    /** On the first step, and during a ride, back leaves the map. */
    public boolean canHandleBackPress() {
        State state = getState();
        // Because && binds before ||, this accepts EmptyState, a SetOriginState other than
        // SetOriginAfterProposalState, or an accepted or boarded state.
        return state instanceof EmptyState || state instanceof SetOriginState && !(state instanceof SetOriginAfterProposalState) || isRiding(state);
    }

    public void handleBackPress() {
        sendViewAction("activity_back_button_click_action", null);
    }

    public void setProfileDeeplink(Optional<Parcelable> deeplink) {
        // An empty Optional clears any deeplink still waiting.
        profileDeeplink = deeplink.orElse(null);
    }

    public void setWavMessage(Optional<String> message) {
        // The message goes straight to the banner; an empty one shows nothing.
        showMessage(message.orElse(null));
    }

    public void setWavAppPackage(Optional<String> packageName) {
        wavAppPackage = packageName.orElse(null);
    }

    public void setWavAppWebUrl(Optional<String> url) {
        wavAppWebUrl = url.orElse(null);
    }

    public void setEmailVerificationAnnouncement(Optional<Announcement> announcement) {
        if (announcement.isPresent()) showMessage(announcement.get().getBody());
    }

    public void setWelcomeMessage(Optional<String> message) {
        showMessage(message.orElse(null));
        // Marked as shown even when the message is empty and nothing appears.
        new BaseActivity.WelcomeState().setWelcomeMessageShown();
    }

    public void setMessageToRider(Optional<String> message) {
        showMessage(message.orElse(null));
    }

    private void showMessage(String message) {
        // Null or empty messages, and any message that arrives before the banner is set, are
        // ignored.
        if (infoBannerView != null && !TextUtils.isEmpty(message)) infoBannerView.showMessage(message);
    }

    /** The banner of a wheelchair-accessible-ride message opens the partner's app, or its web page. */
    private void openWavApp() {
        if (wavAppPackage == null && wavAppWebUrl == null) return;
        Activity activity = delegate.getActivity();
        // The package is tried first. If it is not installed, the launch intent is null and the
        // web URL is used; e.g. a package that is set but missing, plus a URL, gives a view intent
        // for the URL.
        Intent intent = wavAppPackage == null ? null : activity.getPackageManager().getLaunchIntentForPackage(wavAppPackage);
        if (intent == null && wavAppWebUrl != null) intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(wavAppWebUrl));
        // With a missing package and no URL, nothing starts.
        if (intent != null) activity.startActivity(intent);
    }
}

/*
 * Runs the ride map screen. It binds the state-machine-driven view models to the data-bound layout
 * and turns the ViewActions they emit into dialogs, camera moves, keyboard and sheet changes and
 * screen launches. It also turns taps, back presses, permission and activity results, deep links
 * and map callbacks into state machine events. onCreate must follow its numbered order, because
 * setupViewModels assigns the legacy view model that later steps wire controllers and views into,
 * and onMapReady supplies the GoogleMap that camera, style and location-source code needs. On each
 * state change it starts or removes location updates by state family, sets bottom margins of the
 * floating controls and, for idle states, re-pads the map a frame later from the sizes reported by
 * dimension-providing views.
 */
package via.rider.refactoring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mvvm.core.BaseStateViewModel;
import mvvm.core.EmptyState;
import mvvm.core.StateMachine;
import mvvm.core.ViewAction;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.AuthErrorHandler;
import via.rider.activities.BaseActivity;
import via.rider.activities.BaseActivity2;
import via.rider.activities.BaseAddressActivity;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.FavoritesActivity;
import via.rider.activities.HistoryActivity;
import via.rider.activities.InboxActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.activities.tickets.AddTicketActivity;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.activities.tickets.WebTicketsActivity;
import via.rider.activities.tickets.WebTicketsStage;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.bindings.ViewDataBindingBase;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.common.dialog.ViaAlertDialog;
import via.rider.common.factory.AlertDialogFactory;
import via.rider.components.CustomButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.map.InterModalTopView;
import via.rider.components.ticket.TicketViewModel;
import via.rider.listeners.CardFlowCallback;
import via.rider.contracts.CorePayloadProvider;
import via.rider.contracts.MapActivityDelegate;
import via.rider.contracts.MapActivityListener;
import via.rider.contracts.PaymentVerificationListener;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideAddressHelper;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ViewsContainerController;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.SubscriptionDialog;
import via.rider.eventbus.event.ProposalLayoutChangedEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.util.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.AppThemeManager;
import via.rider.managers.CallbackRegistry;
import via.rider.managers.SessionManager;
import via.rider.managers.ShareConfigFetcher;
import via.rider.markers.MarkersViewState;
import via.rider.model.AccountRefresher;
import via.rider.navigation.CardEditRequestBuilder;
import via.rider.model.LocationSelectionState;
import via.rider.model.NavigationDrawerItem;
import via.rider.model.PaymentVerificationPayload;
import via.rider.model.ProposalDeeplink;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.viewModel.AddEditPaymentViewModel;
import via.rider.refactoring.components.AddressBottomView;
import via.rider.refactoring.components.ImmediatePrebookingShadowView;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.statemachine.StateMachineProvider;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.ConfirmProposalEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickScheduleIconEvent;
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownErrorState;
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.viewaction.AnnouncementActionPayload;
import via.rider.statemachine.viewaction.AnnouncementUtilsPayload;
import via.rider.statemachine.viewaction.ButtonActionPayload;
import via.rider.statemachine.viewaction.CalculateHeightPayload;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.statemachine.viewaction.StartActivityPayload;
import via.rider.statemachine.viewaction.UnsupportedVersionPayload;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.announcement.AnnouncementCategory;
import via.rider.tracking.logs.announcement.AnnouncementClickLog;
import via.rider.tracking.logs.announcement.AnnouncementShownLog;
import via.rider.tracking.logs.announcement.ButtonType;
import via.rider.tracking.logs.announcement.ScreenId;
import via.rider.tracking.logs.announcement.UserChoice;
import via.rider.util.AddressMatcher;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardUtils2;
import via.rider.util.LocationCallbackManager;
import via.rider.util.NotificationBadgeUtils;
import via.rider.util.PageIntentResolver;
import via.rider.util.PermissionHelper;
import via.rider.util.PolygonsInfoDebugUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.RideFeedbackUtils;
import via.rider.util.TrackingUtils;
import via.rider.viewmodel.BannerViewModel;
import via.rider.viewmodel.BottomViewModel;
import via.rider.viewmodel.LegacyMapViewModel;
import via.rider.viewmodel.MapViewModel;
import via.rider.viewmodel.MarkersViewModel;
import via.rider.viewmodel.PolygonsViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.RideViewModel;
import via.rider.viewmodel.RiderViewModel;
import via.rider.viewmodel.SheetViewModel;
import via.rider.viewmodel.StartSearchingPayload;
import via.rider.viewmodel.StateViewModel;
import via.rider.viewmodel.StatusViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.TrackingViewModel;
import via.smvvm.dimensions.DimensionModel;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.interfaces.StateChangeListener;

public class MapActivityNew extends BaseActivity implements MapActivityListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback,
        StateChangeListener, MapActivityHost {
    private static final ViaLogger logger = ViaLogger.getLogger(MapActivityNew.class);
    /**
     * Holds the permission request in flight; onRequestPermissionsResult forwards results here so
     * the callback given in onLocationButtonClick runs.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Every view model bound through getViewModel, keyed by its class. onActivityResult walks
     * these to find an owner for a request code, and the polygon lookups read from it. A second
     * bind of the same class replaces the entry.
     */
    private HashMap<Class<? extends BaseStateViewModel>, MutableLiveData<? extends RiderViewModel>> viewModelLiveDataMap = new HashMap<>();
    private ViewDataBindingBase binding;
    /**
     * Same instance as StateMachineProvider.getInstance(), assigned in onCreate; dispatches
     * through this field need onCreate to have run.
     */
    private StateMachine stateMachine;
    /**
     * Created once in the constructor, so the same observer is passed to every bindViewModel call.
     */
    private Observer<ViewAction> viewActionObserver;
    /**
     * Set when refreshAfterLogin runs while the activity is not resumed; onResume then repeats the
     * refresh.
     */
    private boolean pendingContentUpdate;
    /**
     * The dialog shown by SHOW_ALERT_DIALOG_ACTION, reset to null on dismiss so an equal dialog
     * can be shown again later.
     */
    private ViaAlertDialog alertDialog;
    /**
     * True between onResume and onPause; refreshAfterLogin checks it to decide between refreshing
     * now and deferring.
     */
    private boolean resumed;
    /**
     * Registration for location updates, replaced or cleared in onStateChanged and removed in
     * onDestroy.
     */
    private LocationCallback locationCallback;
    /**
     * Null until onMapReady; initMapIfNeeded and setMapStyleMode read that null as the map not
     * being ready yet.
     */
    protected GoogleMap googleMap;
    /**
     * Listener handed over by the map's location source set in onMapReady; onLocationUpdate
     * forwards each fix to it while it is set.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Both style strings are built in onMapReady; the second is the first with one more style rule
     * appended.
     */
    private String defaultMapStyle;
    private String mapStyleWithPoi;
    /**
     * -1 matches no mode, so the first setMapStyleMode(0) with a ready map applies a style.
     */
    private int currentMapStyleMode = -1;
    /**
     * Taken from the LegacyMapViewModel live data in setupViewModels; most controllers and views
     * are handed to it in onCreate.
     */
    private LegacyMapViewModel legacyMapViewModel;
    /**
     * Created in onCreate before setupViewModels, which hands it to the markers view model; each
     * new value is pushed to the map view.
     */
    private MutableLiveData<MarkersViewState> markersViewStateLiveData;
    protected ViaDrawerToggle drawerToggle;

    /**
     * Reports touch exploration, the accessibility mode in which configureMapUiSettings turns off
     * the map's zoom and scroll gestures.
     */
    private Boolean isTalkBackEnabled() {
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isTouchExplorationEnabled();
    }

    public MapActivityNew() {
        // One observer instance for all bound view models, routing every ViewAction to
        // handleViewAction.
        viewActionObserver = viewAction -> handleViewAction(viewAction);
    }

    @Override
    public List<BaseAddressActivity.RideRecord> getRideRecords() {
        return Collections.emptyList();
    }

    /**
     * Kept as a field so onCreate subscribes and onDestroy unsubscribes the same reference.
     */
    StateChangeListener stateChangeListener = this;

    /**
     * Opens only when shouldOpen is TRUE; null or FALSE, as passed after a dismissed no-connection
     * dialog, does nothing. The during-proposal flag is set only when the current state is a
     * ProposalState and no date was chosen. Request code 12 is handled in onActivityResult.
     */
    private void openMyNextJourneys(Date selectedDate, String accessFromScreen, Boolean shouldOpen) {
        if (Boolean.TRUE.equals(shouldOpen)) {
            Intent i = new Intent(this, MyNextJourneysActivity.class);
            i.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA",
                    ProposalState.class.isInstance(StateMachineProvider.getInstance().getState()) && selectedDate == null);

            if (selectedDate != null) {
                i.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", selectedDate.getTime());
            }

            i.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", accessFromScreen);

            launchActivityForResult(i, 12);
        }
    }

    /**
     * The intent is built with an instance initializer that adds the incident origin and the
     * caller's screen as extras.
     */
    private void openSupportCenter(String accessFromScreen, Boolean allow) {
        if (allow) {
            Intent intent = new Intent(this, SupportCenterActivity.class) {{
                putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
                putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", accessFromScreen);
            }};
            launchActivity(intent);
        }
    }

    /**
     * Receives every ViewAction emitted by a view model bound through getViewModel and switches on
     * its type string. Each case casts the payload to the type it expects, and an unknown type is
     * ignored.
     */
    private void handleViewAction(ViewAction viewAction) {
        logger.debug("ViewAction observed of type: " + viewAction.getType());
        switch (viewAction.getType()) {
            case "SHOW_ALERT_DIALOG_ACTION": {
                ViaAlertDialog dialogParams = (ViaAlertDialog) viewAction.getPayload();
                logger.debug("View action show dialog is called");
                // A dialog equal to the one on screen is not shown twice; after dismissal
                // alertDialog is null, so the next request shows it.
                if (alertDialog == null || !alertDialog.isSameAs(dialogParams)) {
                    logger.debug("Showing dialog");
                    alertDialog = AlertDialogFactory.create(this, (ViaAlertDialog) viewAction.getPayload());
                    alertDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            alertDialog = null;
                        }
                    });
                }
                break;
            }

            case "set_keyboard_visibility_action": {
                // A null payload leaves the keyboard as it is.
                if (viewAction.getPayload() != null) {
                    if ((Boolean) viewAction.getPayload()) {
                        KeyboardUtils.showKeyboard(this);
                    } else {
                        KeyboardUtils.hideKeyboard(this);
                    }
                }
                break;
            }

            case "show_api_error_action": {
                DialogFragment fragment = (DialogFragment) viewAction.getPayload();
                if (fragment != null) {
                    fragment.show(getSupportFragmentManager(), "dialog fragment");
                }
                break;
            }

            case "map_camera_update_action": {
                // The camera work runs on a Choreographer frame at least 100 ms later, so
                // updateCameraFromViewAction reads view sizes on a later frame, not during this
                // dispatch.
                Choreographer.getInstance().postFrameCallbackDelayed(frameTimeNanos ->
                        updateCameraFromViewAction(viewAction, frameTimeNanos), 100L);
                break;
            }

            case "activity_toggle_drawer_action": {
                binding.drawerLayout.toggleDrawer(false);
                break;
            }

            case "show_change_plus_one_types_view_action": {
                binding.addressBottomView.showViewType((AddressBottomView.ViewType) viewAction.getPayload());
                break;
            }

            case "go_to_store": {
                RideFeedbackUtils.openStore(this);
                break;
            }

            case "finish_activity": {
                finish();
                break;
            }

            case "show_polygons_debug_info_action": {
                if (PolygonsInfoDebugUtil.isEnabled()) {
                    // Debug only. It reads the destination from the current state's core payload
                    // and shows the polygon info for that point. A payload without a core payload
                    // or without a destination shows nothing, and a failing lookup passes null.
                    Object payload = StateMachineProvider.getInstance().getState().getPayload();
                    if (payload instanceof CorePayloadProvider) {
                        LatLng destination = ((CorePayloadProvider) payload).getCorePayload().getDestinationLatLng();
                        if (destination != null) {
                            PolygonsViewModel polygonsViewModel =
                                    (PolygonsViewModel) viewModelLiveDataMap.get(PolygonsViewModel.class).getValue();
                            PolygonsInfoDebugUtil.setPolygonsInfo(ObjectUtils.resolveOrNull(
                                    () -> polygonsViewModel.getPolygonsInfo(destination.getGoogleStyleLatLng())));
                            PolygonsInfoDebugUtil.showPolygonsInfo();
                        }
                    }
                }
                break;
            }

            case "start_searching_for_driver_activity": {
                StartSearchingPayload startSearchData = (StartSearchingPayload) viewAction.getPayload();
                // A null payload starts nothing.
                if (startSearchData != null) {
                    legacyMapViewModel.startSearchingForDriver(startSearchData.getOrigin(),
                            startSearchData.getDestination(),
                            startSearchData.getPickupTime(),
                            startSearchData.getPassengers(),
                            startSearchData.getProposal(),
                            startSearchData.getPaymentMethod(),
                            startSearchData.getRideSupplier(),
                            startSearchData.getAccessFromScreen(),
                            startSearchData.getTimeSlot());
                }
                break;
            }

            case "show_error_dialog": {
                showErrorDialog((Throwable) viewAction.getPayload(), null);
                break;
            }

            case "activity_show_payment_verification": {
                PaymentVerificationPayload proposalPayment = (PaymentVerificationPayload) viewAction.getPayload();
                // The preschedule flag picks which pair of response and error events is
                // dispatched; an empty result is dispatched with a null payload. The subscription
                // is tracked through addDisposable.
                addDisposable(generatePaymentNonce(proposalPayment.getPaymentRequest(), proposalPayment.getPaymentAction(),
                        proposalPayment.getSource()).subscribe(
                        proposalPaymentOptional -> StateMachineProvider.getInstance().dispatch(
                                new Event.Builder(proposalPayment.isPreschedule() ? PreschedulePaymentNonceResponseEvent.class : PaymentNonceResponseEvent.class)
                                        .setPayload(proposalPaymentOptional.orElse(null))
                        ), e -> StateMachineProvider.getInstance().dispatch(
                                new Event.Builder(proposalPayment.isPreschedule() ? PreschedulePaymentNonceErrorEvent.class : PaymentNonceErrorEvent.class)
                                        .setPayload(e)
                        )
                ));
                break;
            }

            case "activity_connectivity_dialog_action": {
                // A non-null payload must be the dialog's click listener.
                DialogUtils.showNoConnectionDialog(this, viewAction.getPayload() != null ? (DialogInterface.OnClickListener) viewAction.getPayload() : null);
                break;
            }

            case "activity_back_button_click_action": {
                // Calls the base class directly, skipping this class's onBackPressed and its
                // state-machine routing.
                super.onBackPressed();
                break;
            }

            case "show_terms_and_conditions_announcement_action": {
                handleTermsAndConditions((ProposalRide) viewAction.getPayload());
                break;
            }

            case "show_announcement_dialog_action": {
                DialogFragment dialog = (DialogFragment) viewAction.getPayload();
                dialog.show(getSupportFragmentManager(), MapActivityNew.class.getSimpleName());
                break;
            }

            case "show_skip_billing_announcement_action": {
                AnnouncementActionPayload skipAction = (AnnouncementActionPayload) viewAction.getPayload();
                if (skipAction != null) {
                    // The CreditCardInvalid lookup is evaluated first and passed as the fallback
                    // argument of the PaymentError lookup.
                    Announcement announcement = skipAction.resolveError(PaymentError.class, APIError::getAnnouncement,
                            skipAction.resolveError(CreditCardInvalid.class, APIError::getAnnouncement, null));
                    // With announcement content, the OK and DISMISS button actions map to confirm
                    // and cancel. Otherwise a plain error dialog is shown, and any click on it
                    // dispatches the OK action.
                    if (AnnouncementHandler.hasAnnouncementContent(announcement)) {
                        DialogUtils.showAnnouncementDialog(this, announcement, DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PROPOSAL,
                                new DefaultAnnouncementDialog.AnnouncementListener() {
                                    @Override
                                    public void onConfirmed() {
                                        dispatchButtonAction((ButtonActionPayload) skipAction.getButtonActions().get(AnnouncementButtonAction.OK));
                                    }

                                    @Override
                                    public void onCancelled() {
                                        dispatchButtonAction((ButtonActionPayload) skipAction.getButtonActions().get(AnnouncementButtonAction.DISMISS));
                                    }
                                },
                                findViewById(R.id.progress_layout));
                        trackDefaultAnalytics(AnnouncementCategory.SkipBilling.INSTANCE, AccessFromScreenEnum.Proposal, skipAction.getProposalId());
                    } else {
                        showErrorDialog(skipAction.getError(), (d, i) -> onSkipBillingDialogClick(skipAction, d, i));
                    }
                }
                break;
            }

            case "open_external_email_app": {
                RideFeedbackUtils.openEmailApp(this);
                break;
            }

            case "show_subscription_announcement_action": {
                AnnouncementActionPayload subscriptionAction = (AnnouncementActionPayload) viewAction.getPayload();
                if (subscriptionAction != null) {
                    // The dialog appears only when the payload carries an OPEN_SUBSCRIPTION_FORM
                    // action, and whichever dialog action the user picks, that one button action
                    // is dispatched.
                    ButtonActionPayload openSubscriptionFormButtonAction =
                            (ButtonActionPayload) subscriptionAction.getButtonActions().get(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM);
                    if (openSubscriptionFormButtonAction != null) {
                        new SubscriptionDialog(this,
                                subscriptionAction.getErrorOfType(SubscriptionRequiredError.class).getAnnouncement(),
                                action -> onSubscriptionDialogAction(openSubscriptionFormButtonAction, action)).show();
                        trackDefaultAnalytics(AnnouncementCategory.Subscription.INSTANCE, AccessFromScreenEnum.Proposal, subscriptionAction.getProposalId());
                    }
                }
                break;
            }

            case "activity_open_payment_methods": {
                ProfileUtils.openPaymentMethods(this, (AccessFromScreenEnum) viewAction.getPayload(), false,
                        binding.contentLayout);
                break;
            }

            case "dialog_from_announcement_utils_action": {
                AnnouncementUtilsPayload utilsAction = (AnnouncementUtilsPayload) viewAction.getPayload();
                // Breaks out when there is no payload or no error, or when the error is an
                // APIError whose announcement was shown. An error of any other type, or an
                // announcement that was not shown, falls through to the error dialog below.
                if (utilsAction == null || utilsAction.getError() == null ||
                        (utilsAction.getError() instanceof APIError && AnnouncementHandler.showAnnouncementFromSource(this,
                                ((APIError) utilsAction.getError()).getAnnouncement(),
                                new DefaultAnnouncementDialog.AnnouncementListener() {
                                    @Override
                                    public void onConfirmed() {
                                        utilsAction.getOnConfirm().call(Boolean.TRUE);
                                    }

                                    @Override
                                    public void onCancelled() {
                                        utilsAction.getOnDismiss().call(Boolean.TRUE);
                                    }
                                }, binding.contentLayout, AccessFromScreenEnum.Proposal))) {
                    break;
                }
                showErrorDialog(utilsAction.getError(), (d, i) -> utilsAction.getOnErrorDialogClosed().call(Boolean.TRUE));
                break;
            }

            case "expand_address_view_action": {
                // While the keyboard is up, the sheet change is registered with the keyboard
                // listener before hideKeyboard, so it follows the keyboard closing; with no
                // keyboard it happens at once.
                if (KeyboardUtils2.isKeyboardVisible(this)) {
                    KeyboardUtils2.addKeyboardListener(this, (fullyExpanded, keyboardHeight) ->
                            onExpandAddressResult(viewAction, fullyExpanded, keyboardHeight));
                    KeyboardUtils.hideKeyboard(this);
                } else {
                    showPickupDropoffView(viewAction);
                }
                break;
            }

            case "start_activity": {
                StartActivityPayload startAction = (StartActivityPayload) viewAction.getPayload();
                launchActivityForResult(startAction.getIntent(), startAction.getRequestCode());
                break;
            }

            case "no_auth_credentials_action": {
                // Credentials are cleared before the auth handler runs; a payload that is not an
                // AuthError is passed as null.
                legacyMapViewModel.clearCredentials();
                AuthErrorHandler.handleAuthError(this,
                        viewAction.getPayload() != null && viewAction.getPayload() instanceof AuthError ? (AuthError) viewAction.getPayload() :
                                null);
                break;
            }

            case "unsupported_app_version_action": {
                UnsupportedVersionPayload versionAction = (UnsupportedVersionPayload) viewAction.getPayload();
                // If building the update dialog throws, a plain error dialog stands in, and its
                // click dispatches the negative event with its payload.
                try {
                    showAppUpdateDialog(versionAction.getError(), versionAction.getVersionInfo(),
                            (d, i) -> onUnsupportedAppDialogResult(versionAction, d, i));
                } catch (Throwable throwable) {
                    logger.error("Unable to handle in-app update view action", throwable);
                    showErrorDialog(versionAction.getError(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stateMachine.dispatch(new Event.Builder(versionAction.getNegativeEvent()).setPayload(versionAction.getNegativePayload()));
                        }
                    });
                }
                break;
            }

            case "calculate_height_view_action": {
                calculateMarginHeight((CalculateHeightPayload) viewAction.getPayload());
                break;
            }
        }
    }

    /**
     * Only TRUE opens the tickets screen; see checkConnectivityThen for when FALSE arrives.
     */
    private void openTickets(Boolean allow) {
        if (Boolean.TRUE.equals(allow)) {
            launchActivity(TicketsActivity.createIntent(this));
        }
    }

    /**
     * Recomputes padding from all dimension providers, applies it to the map and the floating pin,
     * refreshes bottom margins for the current state, then moves the camera from the payload.
     */
    private void updateCameraFromViewAction(ViewAction viewAction, long frameTimeNanos) {
        Map<DimensionType, DimensionModel> dimensions = new HashMap<>();
        this.collectDimensions(binding.rootLayout, dimensions);
        DimensionModel topDimension = dimensions.get(DimensionType.TOP);
        DimensionModel topInset;
        if (topDimension != null) {
            // Example: a collected TOP of 120 with a status bar of 24 and a toolbar height of 56
            // gives a TOP of 200.
            topInset = createTopDimension();
            topDimension.setSize(topDimension.getSize() + topInset.getSize());
            dimensions.put(DimensionType.TOP, topDimension);
        } else {
            // add the top inset only while the toolbar is shown in an idle state
            if (StateMachineProvider.getInstance().isStateInstanceOf(IdleState.class) &&
                    binding.toolbarView.getVisibility() == View.VISIBLE) {
                dimensions.put(DimensionType.TOP, createTopDimension());
            }
        }

        DimensionModel[] arr = dimensions.values().toArray(new DimensionModel[dimensions.values().size()]);
        binding.mapView.applyDimensions(arr);
        binding.floatingPinView.applyDimensions(arr);
        calculateBottomMargin(StateMachineProvider.getInstance().getState());
        MapCameraUpdatePayload payload = (MapCameraUpdatePayload) viewAction.getPayload();
        // Without a payload or a ready map, only padding and margins change.
        if (payload != null && googleMap != null) {
            // Each end of the animation dispatches its event only if the payload defines one, and
            // only then tells the map view the animation is done.
            GoogleMap.CancelableCallback callback =
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                            if (payload.getOnCancelEvent() != null) {
                                binding.mapView.onCameraAnimationDone();
                                stateMachine.dispatch(payload.getOnCancelEvent());
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (payload.getOnFinishEvent() != null) {
                                binding.mapView.onCameraAnimationDone();
                                stateMachine.dispatch(payload.getOnFinishEvent());
                            }
                        }
                    };
            // Duration 0 moves at once and no callback fires, so neither event is dispatched. Any
            // other non-null duration animates for that many milliseconds, and null uses the map's
            // default animation.
            if (payload.getDuration() != null && payload.getDuration() == 0) {
                googleMap.moveCamera(payload.getCameraUpdate());
            } else if (payload.getDuration() != null) {
                googleMap.animateCamera(payload.getCameraUpdate(), payload.getDuration(), callback);
            } else {
                googleMap.animateCamera(payload.getCameraUpdate(), callback);
            }
        }
    }

    /**
     * Any button of the fallback error dialog dispatches the OK action; the dialog and button
     * index are not read.
     */
    private void onSkipBillingDialogClick(AnnouncementActionPayload skipPaymentProposalAction, DialogInterface dialog, int which) {
        dispatchButtonAction((ButtonActionPayload) skipPaymentProposalAction.getButtonActions().get(AnnouncementButtonAction.OK));
    }

    private void openViaPass(Boolean shouldOpen) {
        if (shouldOpen) {
            launchActivityForResult(new Intent(this, ViaPassActivity.class), 10);
        }
    }

    /**
     * Shows loading, then requests a verification URL for the stage; both the error and response
     * callbacks clear loading again.
     */
    private void openWebTickets(WebTicketsStage stage, Boolean allow) {
        if (Boolean.TRUE.equals(allow)) {
            legacyMapViewModel.setLoading(true);
            new AddPaymentMethodRequest(getClientDetails(), null, getCityId(),
                    stage.getStage(), LocaleUtils.getLocale(this), null, error -> {
                onWebTicketsError(error);
            }, response -> onWebTicketsResponse(response)).send();
        }
    }

    private void trackProposalAnalytics(ButtonType buttonType, UserChoice userChoice, AnnouncementCategory category,
                                        AccessFromScreenEnum sourceActivity, Long proposalId) {
        // Concatenation gives the text null for a missing id; an id of 42 becomes 42 as text.
        String proposalIdAnalyticsKey = "" + proposalId;
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AnnouncementClickLog(proposalIdAnalyticsKey,
                ScreenId.Proposal.INSTANCE, category, buttonType, userChoice, sourceActivity));
    }

    /**
     * In an idle state the move goes through the state machine as a click event carrying the
     * point. In other states the camera animates straight to it at zoom 17. Nothing happens before
     * the map exists or with a null point.
     */
    private void centerCameraOnLocation(com.google.android.gms.maps.model.LatLng latLng) {
        if (googleMap != null && latLng != null) {
            if (StateMachineProvider.getInstance().getState() instanceof IdleState) {
                StateMachineProvider.getInstance().dispatch(new Event.Builder(ClickIdleCurrentLocationButtonEvent.class)
                        .setPayload(new LatLng(latLng)));
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(17.0F)
                        .build()));
            }
        }
    }

    private void trackDefaultAnalytics(AnnouncementCategory eventType, AccessFromScreenEnum source, Long proposalId) {
        trackAnalytics(ScreenId.Proposal.INSTANCE, eventType, source, proposalId);
    }

    private void trackAnalytics(ScreenId screenId, AnnouncementCategory eventType, AccessFromScreenEnum source, Long proposalId) {
        // Same id-to-text rule as trackProposalAnalytics: a null id is logged as the text null.
        String proposalIdAnalyticsKey = "" + proposalId;
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AnnouncementShownLog(proposalIdAnalyticsKey, screenId, eventType, source));
    }

    private void onPermissionsSettingsResult(Boolean shouldOpenSettings) {
        logger.debug("Permissions: open permissions settings = " + shouldOpenSettings);
        if (shouldOpenSettings) {
            PermissionHelper.openAppSettings(MapActivityNew.this);
        }
    }

    /**
     * The start-location extras are removed before getCurrentLatLng runs, so that call no longer
     * sees them. MapReadyEvent is dispatched only when the initial heartbeat is missing or reports
     * no ride status; otherwise no event is dispatched here.
     */
    private void centerOnStartLocation() {
        getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
        getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");
        com.google.android.gms.maps.model.LatLng firstTimeLatLng = getCurrentLatLng();
        logger.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + firstTimeLatLng);
        HeartBeatResponse initialHeartBeat =
                (HeartBeatResponse) getIntent().getSerializableExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
        if (initialHeartBeat == null || initialHeartBeat.getCurrentRideDetails() == null ||
                initialHeartBeat.getCurrentRideDetails().getRideStatus() == null) {
            StateMachineProvider.getInstance().dispatch(new Event.Builder(MapReadyEvent.class).setPayload(new LatLng(firstTimeLatLng)));
        }
        if (legacyMapViewModel != null) {
            legacyMapViewModel.handleIntent(getIntent());
        }
    }

    /**
     * Granted: requests the current location and centers the camera on the result. Denied: prompts
     * to open settings only when the denial is permanent; otherwise nothing happens.
     */
    private void onLocationPermissionResult(Boolean granted) {
        if (granted) {
            requestCurrentLocation(this::centerCameraOnLocation, 1000L);
        } else {
            if (permissionHelper.isPermanentlyDenied(PermissionHelper.LOCATION_PERMISSIONS)) {
                PermissionHelper.showSettingsPrompt(MapActivityNew.this, getString(R.string.permission_location_prompt), this::onPermissionsSettingsResult);
            }
        }
    }

    /**
     * Runs once per page extra. The page, promo code and subscription id extras are removed
     * afterwards, whether or not an intent was resolved, and pageDeeplinkOpened is set only when
     * one is launched.
     */
    private void handlePageIntentExtra() {
        String page = getIntent().getStringExtra("page");
        if (!TextUtils.isEmpty(page)) {
            Intent intent = new PageIntentResolver().resolve(this, page, getIntent().getStringExtra("promo_code"),
                    getIntent().getStringExtra("purchase_subscription_id"),
                    getIntent().getStringExtra("~campaign"), AppThemeManager.Payments.isEnabled(),
                    inboxConfig.isInboxEnabled(), featureFlags.allowPreschedulingRides());
            if (intent != null) {
                pageDeeplinkOpened = true;
                launchActivity(intent);
            }
            getIntent().removeExtra("page");
            getIntent().removeExtra("promo_code");
            getIntent().removeExtra("purchase_subscription_id");
        }
    }

    private void onSubscriptionDialogAction(ButtonActionPayload openSubscriptionFormButtonAction,
                                            AnnouncementButtonAction buttonAction) {
        dispatchButtonAction(openSubscriptionFormButtonAction);
    }

    /**
     * Negative and positive buttons dispatch their configured events with their payloads; any
     * other result, such as a neutral button, resets to the first idle state.
     */
    private void onUnsupportedAppDialogResult(UnsupportedVersionPayload versionAction, DialogInterface dialogInterface, int result) {

        if (result == DialogInterface.BUTTON_NEGATIVE) {
            stateMachine.dispatch(new Event.Builder(versionAction.getNegativeEvent()).setPayload(versionAction.getNegativePayload()));
        } else if (result == DialogInterface.BUTTON_POSITIVE) {
            stateMachine.dispatch(new Event.Builder(versionAction.getPositiveEvent()).setPayload(versionAction.getPositivePayload()));
        } else {
            stateMachine.dispatch(new Event.Builder(ProposalResetToFirstIdleStateErrorEvent.class));
        }
    }

    /**
     * Called with getIntent(), so the presence check and the read hit the same intent. The extra
     * is removed after being handed over, so a later call finds nothing.
     */
    private void handleProfileDeeplinkExtra(@NonNull Intent intent, @NonNull LegacyMapViewModel legacyMapViewModel) {
        if (getIntent().hasExtra("profile_deeplink_extra")) {

            legacyMapViewModel
                    .setProfileDeeplink(Optional.of(intent.getParcelableExtra("profile_deeplink_extra")));
            intent.removeExtra("profile_deeplink_extra");
        }
    }

    /**
     * Each of the three extras is copied into the view model and removed on its own; a missing one
     * leaves its value unset.
     */
    private void handleWavExtras(@NonNull Intent intent, @NonNull LegacyMapViewModel legacyMapViewModel) {
        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {

            legacyMapViewModel
                    .setWavMessage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
        }

        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) {

            legacyMapViewModel
                    .setWavAppPackage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        }

        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) {

            legacyMapViewModel
                    .setWavAppWebUrl(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
        }
    }

    private void onWebTicketsError(APIError error) {
        legacyMapViewModel.setLoading(false);
        logger.error("on startWebTicketsActivity WebVerificationDetailsRequest.onError" + error);
        showErrorDialog(error, null);
    }

    /**
     * use emailVerificationAnnouncement to show email verification dialog. use welcomeMessageExtra
     * to show initial welcome message
     *
     * @param intent Map activity's intent with all needed extra
     */
    private void handleMessageExtras(@NonNull Intent intent, @NonNull LegacyMapViewModel legacyMapViewModel) {
        // Only one message is taken per call. Example: with both the email and welcome extras
        // present and no welcome shown yet, only the email announcement is set and removed, and
        // the welcome extra stays in the intent.
        if (intent.hasExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA") && !welcomeState.isWelcomeMessageShown()) {
            // prioritize: Email verification (if not showed yet) --> welcome message --> additional message
            legacyMapViewModel
                    .setEmailVerificationAnnouncement(Optional.of((Announcement) intent.getSerializableExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA");
        } else if (intent.hasExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA") && !welcomeState.isWelcomeMessageShown()) {
            legacyMapViewModel
                    .setWelcomeMessage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
        } else if (intent.hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
            legacyMapViewModel
                    .setMessageToRider(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
        }
    }

    private void confirmProposal(ProposalRide proposalRide) {
        stateMachine.dispatch(new Event.Builder(ConfirmProposalEvent.class).setPayload(proposalRide));
    }

    /**
     * An empty or missing URL shows a generic server error instead of opening the web tickets
     * screen.
     */
    private void onWebTicketsResponse(WebVerificationResponse response) {
        legacyMapViewModel.setLoading(false);
        if (response != null && !TextUtils.isEmpty(response.getUrl())) {
            Intent intent = WebTicketsActivity.createIntent(this, response, AccessFromScreenEnum.SideMenu);
            launchActivity(intent);
        } else {
            DialogUtils.showErrorDialog(this, getString(R.string.error_server));
        }
    }

    /**
     * Uses request code 14, shared with the web card flow; the profile id is null when no persona
     * can be resolved.
     */
    private void openAddPaymentMethod() {
        TrackingUtils.track(TrackType.TAP, "ADD_PAYMENT_METHOD");

        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", AccessFromScreenEnum.Billing);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID",
                (Serializable) ObjectUtils.resolveOrNull(() -> ProfileUtils.getCurrentPersona().getPersonaId()));
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
                ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse());
        launchActivityForResult(intent, 14);
    }

    private void openFavorites() {
        launchActivityForResult(new Intent(this, FavoritesActivity.class), 5);
    }

    /**
     * Runs once the keyboard listener reports; the keyboard values are not used.
     */
    private boolean onExpandAddressResult(ViewAction viewAction, boolean fullyExpanded, int keyboardHeight) {
        showPickupDropoffView(viewAction);
        return true;
    }

    /**
     * Collects the dimensions of all dimension providers under the given view, children first.
     *
     * @param view root view
     * @param map  dimensions by type, summed per type
     */
    private void collectDimensions(ViewGroup view, Map<DimensionType, DimensionModel> map) {
        // Walks the whole view tree under the root and merges every provider's models into the
        // map, one entry per type.
        int count = view.getChildCount();
        // Call collectDimensions for ViewGroups
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View v = view.getChildAt(i);
                if (ViewGroup.class.isInstance(v)) {
                    collectDimensions((ViewGroup) v, map);
                }
            }
        }

        // Subtrees are summed before this level's providers, so a view group that is itself a
        // provider adds its own models after its descendants.
        for (int i = 0; i < count; i++) {
            View v = view.getChildAt(i);
            if (DimensionsProvider.class.isInstance(v)) {
                List<DimensionModel> list = ((DimensionsProvider) v).getDimensions();
                if (list != null) {
                    for (DimensionModel model : list) {
                        if (map.containsKey(model.getType())) {
                            // if the dimension is from the same type - we sum the model distances
                            DimensionModel existingModel = map.get(model.getType());
                            // Example: an entry BOTTOM of size 40 and offset 0 plus a new BOTTOM
                            // of size 60 and offset 10 leaves the new model in the map with size
                            // 100 and offset 10; the new model's own fields are overwritten with
                            // the totals.
                            model.setSize(existingModel.getSize() + model.getSize());
                            model.setOffset(existingModel.getOffset() + model.getOffset());
                        }
                        // The new model replaces the entry, so the map holds the latest model per
                        // type, carrying the running sum.
                        map.put(model.getType(), model);
                    }
                }
            }
        }
    }

    private void onAddPaymentMethodClick() {
        // A failure while reading the configuration counts as not web, so the in-app add flow
        // opens.
        if (ObjectUtils.resolveOrElse(() -> isWebPaymentProcessor(), false)) {
            new AddPaymentMethodRequest(getClientDetails(), null, getCityId(),
                    "add_payment_method", LocaleUtils.getLocale(this), null,
                    error -> onAddPaymentMethodError(error),
                    response -> startWebPaymentFlow(response)
            ).send();
        } else {
            openAddPaymentMethod();
        }
    }

    /**
     * Sets the bottom margins of the location button, bottom panel and ticket view from the sheet
     * the state shows. Branch order matters: a state matching the first list gets zero even if it
     * is also an IdleState. A negative height leaves margins unchanged, and the last branch leaves
     * the location button untouched.
     */
    private void calculateBottomMargin(State newState) {
        int margin = 0;
        if (ObjectUtils.isInstanceOfAny(newState, SetOnMapInterface.class,
                SetOriginAfterProposalState.class,
                SetDestinationAfterProposalState.class,
                SetOriginLastKnownLocationState.class)) {
            margin = 0;
            binding.locationButton.setBottomMargin(margin, false);
            binding.bottomPanelView.setBottomMargin(margin, false);
            binding.ticketView.setBottomMargin(margin, false);
        } else if (newState instanceof IdleState) {
            margin = binding.addressBottomView.getPeekHeight();
            if (margin >= 0) {
                binding.locationButton.setBottomMargin(margin, true);
                binding.bottomPanelView.setBottomMargin(margin, true);
                binding.ticketView.setBottomMargin(margin, true);
            }
        } else if (ObjectUtils.isInstanceOfAny(newState, ProposalsListState.class,
                PrescheduleProposalsListState.class,
                ProposalPricingBreakdownState.class,
                RequestingProposalPricingBreakdownResponseState.class,
                ProposalPricingBreakdownErrorState.class,
                ProposalPricingBreakdownUnavailableErrorState.class)
        ) {
            margin = binding.proposalView.getSupportButtonPosition();
            if (margin >= 0) {
                binding.locationButton.setBottomMargin(margin, false);
                binding.bottomPanelView.setBottomMargin(margin, false);
                binding.ticketView.setBottomMargin(margin, false);
            }
        } else if (ObjectUtils.isInstanceOfAny(newState,
                GetProposalShowBottomSheetErrorState.class,
                PrescheduleTimeslotsState.class,
                RequestingValidatePrescheduledRideState.class)) {
            margin = binding.proposalView.getSupportButtonPosition();
            if (margin >= 0) {
                binding.bottomPanelView.setBottomMargin(margin, true);
                binding.ticketView.setBottomMargin(margin, true);
            }
        }
        logger.debug("calculateHeight margin bottom: " + margin);
    }

    /**
     * Only one flag is used, checked in the order peek height, sheet content, custom height; with
     * none set, all three margins reset to 0. A custom height moves only the bottom panel, and the
     * logged margin stays 0 in that case.
     */
    private void calculateMarginHeight(CalculateHeightPayload calculateHeightAction) {
        int height = calculateHeightAction.getHeight();
        int margin = 0;
        if (calculateHeightAction.isPeekHeight()) {
            margin = binding.addressBottomView.getPeekHeight();
            if (margin >= 0) {
                binding.locationButton.setBottomMargin(margin, true);
                binding.bottomPanelView.setBottomMargin(margin, true);
                binding.ticketView.setBottomMargin(margin, true);
            }
        } else if (calculateHeightAction.isBottomSheetContent()) {
            margin = binding.bottomSheetView.getBottomSheetContentView().getMeasuredHeight();
            binding.locationButton.setBottomMargin(margin, true);
            binding.bottomPanelView.setBottomMargin(margin, true);
            binding.ticketView.setBottomMargin(margin, true);
        } else if (calculateHeightAction.isCustomHeight()) {
            binding.bottomPanelView.setBottomMargin(height, true);
        } else {
            binding.locationButton.setBottomMargin(0, false);
            binding.bottomPanelView.setBottomMargin(0, false);
            binding.ticketView.setBottomMargin(0, false);
        }
        logger.debug("calculateMarginHeight margin bottom: " + margin);
    }

    private void showPickupDropoffView(ViewAction viewAction) {
        int state;
        // Only a payload of TRUE expands; null and FALSE both collapse.
        if (Boolean.TRUE.equals((viewAction.getPayload()))) {
            // bottom sheet expanded
            state = 3;
        } else {
            // bottom sheet collapsed
            state = 4;
        }
        binding.addressBottomView.setBottomSheetState(state, AddressBottomView.ViewType.PICKUP_DROPOFF);
    }

    /**
     * Throws if no PolygonsViewModel was bound; onActivityResult wraps it in resolveOrNull, so a
     * missing binding there gives null.
     */
    private PolygonsViewModel getPolygonsViewModel() {
        return (PolygonsViewModel) viewModelLiveDataMap.get(PolygonsViewModel.class).getValue();
    }

    /**
     * Online: runs the action with TRUE at once. Offline: disables the given view, shows the
     * no-connection dialog and, on its button, re-enables the view and runs the action with FALSE,
     * so each action must check the flag itself.
     */
    private void checkConnectivityThen(@NonNull ActionCallback<Boolean> runnable, View disableView) {
        if (!ConnectivityUtils.isConnected(this)) {
            if (disableView != null) {
                disableView.setClickable(false);
            }
            DialogUtils.showNoConnectionDialog(this, (d, i) -> {
                if (disableView != null) {
                    disableView.setClickable(true);
                }
                runnable.call(Boolean.FALSE);
            });
        } else {
            runnable.call(Boolean.TRUE);
        }
    }

    /**
     * Consumes the proposal deep link extra and hands it to the state machine; used on create and
     * for each new intent.
     */
    private void handleDeeplink(Intent intent) {
        ProposalDeeplink proposalDeeplink = parseProposalDeeplink(intent);
        if (proposalDeeplink != null) {
            StateMachineProvider.getInstance().dispatch(
                    new Event.Builder(DeeplinkReceivedEvent.class)
                            .setPayload(new DeeplinkPayload(proposalDeeplink)));
        }
    }

    private void onMarkersViewStateChanged(MarkersViewState viewState) {
        binding.mapView.setMarkersViewState(viewState);
    }

    /**
     * Passes only the open flag to the state machine; the keyboard height is not used.
     */
    private boolean onKeyboardVisibilityChanged(boolean isKeyboardOpen, int keyboardHeight) {
        stateMachine.dispatch(new Event.Builder(KeyboardVisibilityChangeEvent.class).setPayload(isKeyboardOpen));
        return false;
    }

    /**
     * Results go first to the legacy view model, then to bound view models that list the request
     * code, stopping at the first that reports the result handled; the switch below runs either
     * way. Code 3124 comes from the profile item, 12 from openMyNextJourneys and 7 from promo
     * codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        legacyMapViewModel.handleActivityResult(requestCode, resultCode, data);
        for (MutableLiveData<? extends RiderViewModel> liveData :
                viewModelLiveDataMap.values()) {
            boolean viewModelHandledResultState =
                    liveData.getValue() != null
                            && liveData.getValue().getRequestCodes().contains(requestCode);

            if (!viewModelHandledResultState) {
                continue;
            }

            boolean handledActivityResult =
                    liveData.getValue().onActivityResult(requestCode, resultCode, data);
            if (handledActivityResult) {
                break;
            }
        }

        switch (requestCode) {
            case 3124:
                if (resultCode == RESULT_OK) {
                    logger.debug("CHECK_LOGOUT, logout");
                    refreshAfterLogin();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    if (data != null
                            && data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA")
                            && data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", false)) {
                        // Close the drawer
                        if (binding.drawerLayout.isAnyDrawerOpen()) {
                            binding.drawerLayout.closeDrawers();
                        }
                        // A pickup time chosen on the scheduled-rides screen closes the drawer and
                        // starts scheduling through the state machine.
                        stateMachine.dispatch(new Event.Builder(ClickScheduleIconEvent.class));
                    }
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    // A successful promo code result reloads the polygons, if that view model is
                    // bound.
                    PolygonsViewModel polygonsViewModel = ObjectUtils.resolveOrNull(() -> getPolygonsViewModel());
                    if (polygonsViewModel != null) {
                        polygonsViewModel.reload();
                    }
                }
                break;
        }
    }

    /**
     * Returns null when the intent or the extra is missing. The extra is removed, so the same deep
     * link is not dispatched twice.
     */
    @Nullable
    private ProposalDeeplink parseProposalDeeplink(Intent intent) {
        ProposalDeeplink proposalDeeplink = null;
        if (intent != null && intent.hasExtra("proposal_deeplink_extra")) {
            proposalDeeplink = (ProposalDeeplink) intent.getParcelableExtra("proposal_deeplink_extra");
            intent.removeExtra("proposal_deeplink_extra");
        }
        return proposalDeeplink;
    }

    /**
     * Initiate flow according to location permission type
     */
    private void onLocationButtonClick(View view) {
        // With location services off, no permission is requested and the state machine handles the
        // GPS-off case. Request code 1 ties the permission result back through permissionHelper.
        if (LocationUtils.isLocationServicesEnabled(this)) {
            permissionHelper.requestPermissions(this, 1, this::onLocationPermissionResult,
                    PermissionHelper.LOCATION_PERMISSIONS);
        } else {
            StateMachineProvider.getInstance().dispatch(new Event.Builder(ClickIdleLocationButtonWithGpsTurnedOffEvent.class));
        }
    }

    /**
     * Binds the class to the state machine with this activity as owner and the shared observer,
     * and records the live data for result routing.
     */
    private <T extends RiderViewModel> MutableLiveData<T> getViewModel(Class<T> modelClass) {
        MutableLiveData<T> viewModel = stateMachine.bindViewModel(this, modelClass, viewActionObserver);
        viewModelLiveDataMap.put(modelClass, viewModel);
        return viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SeasonalConfigRepository.getInstance().setAppLoaded(this);

        super.onCreate(savedInstanceState);
        // (0) Use the last known heartbeat when none was passed to this activity
        if (!getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT") &&
                SessionManager.getInstance().getLastHeartBeat() != null) {
            // The session's last heartbeat fills in only when the launching intent had none, so
            // step (14) and centerOnStartLocation read it from the intent.
            getIntent().putExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT", SessionManager.getInstance().getLastHeartBeat());
        }
        // Reset the flag for email resent
        AccountCacheHolder.getInstance().getEmailState().setEmailResent(false);
        // (1) Init state machine
        stateMachine = StateMachineProvider.getInstance();
        // (2) Map databinding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_map_new);
        binding.setLifecycleOwner(this);
        // (3) Set markers view state live data
        markersViewStateLiveData = new MutableLiveData<>();
        // The markers state must exist before setupViewModels passes it to the markers view model.
        markersViewStateLiveData.observe(this, viewState -> onMarkersViewStateChanged(viewState));
        // Maps are initialized before the map view is created in step (7).
        MapsInitializer.initialize(this);
        // (5) Invoke on state machine
        stateMachine.reset();
        stateMachine.subscribe(stateChangeListener);

        // (6) Setup view models
        setupViewModels(binding);
        // (7) Init map
        binding.mapView.create(savedInstanceState);
        // (8) Fullscreen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        // (9) Setup drawer
        setupDrawer();
        // (10) Init Keyboard listener
        KeyboardUtils2.addKeyboardListener(this, (isKeyboardOpen, keyboardHeight) ->
                onKeyboardVisibilityChanged(isKeyboardOpen, keyboardHeight));

        // (11) Init components listeners
        binding.locationButton.setOnClickListener(view -> onLocationButtonClick(view));

        // legacyMapViewModel was assigned inside setupViewModels, and setupDrawer already used it,
        // so both depend on setupViewModels running first.
        InRideAddressHelper inRideHelper = new InRideAddressHelper(binding.inRideAddressView);
        AcceptedProposalController acceptedProposalController =
                new AcceptedProposalController(binding.acceptedProposalView, binding.acceptedProposalBottomView, this);
        // Controllers are built from views in the layout and handed to the legacy view model. The
        // accepted-proposal controller's views also go into the book-ride controller.
        legacyMapViewModel.setAcceptedProposalController(acceptedProposalController);

        legacyMapViewModel.setViewsContainerController(new ViewsContainerController(binding.topViewsContainer, binding.bottomViewsContainer));
        legacyMapViewModel.setInRideController(new InRideController(binding.inRideView, inRideHelper));
        legacyMapViewModel.setInterModalController(new InterModalController((InterModalTopView) findViewById(R.id.inter_modal_top_view)));
        legacyMapViewModel.setInRideAddressHelper(inRideHelper);
        legacyMapViewModel.setDrawerLayout(binding.drawerLayout);
        legacyMapViewModel.setDrawerFragment(getSupportFragmentManager().findFragmentById(R.id.left_drawer));
        legacyMapViewModel.setBookRideFlowController(new BookRideFlowController((CustomButton) findViewById(R.id.btnSetPickup),
                (CustomButton) findViewById(R.id.btnSetDropoff), (CustomButton) findViewById(R.id.confirm_proposal_button),
                inRideHelper.getAddressView(), acceptedProposalController.getPrimaryView(),
                acceptedProposalController.getSecondaryView(), (RelativeLayout) findViewById(R.id.bottomButtonsLayout)));
        legacyMapViewModel.setInfoBannerView(binding.emailVerificationWarningView);
        legacyMapViewModel.setSupportActionsController(new SupportActionsController(this, legacyMapViewModel));
        legacyMapViewModel.setMapMarkersView(binding.mapMarkersView);
        legacyMapViewModel.setActionButtonsView(binding.tripSupportButton);
        legacyMapViewModel.setBottomPanelView(binding.bottomPanelView);
        legacyMapViewModel.setTicketView(binding.ticketView, new ViewModelProvider(this).get(TicketViewModel.class));
        legacyMapViewModel.setBottomSheetView(binding.bottomSheetView);
        legacyMapViewModel.setInRideLocationButton((InRideLocationButton) binding.inRideView
                .findViewById(R.id.ivInRideLocation));
        legacyMapViewModel.setContentLayout(binding.contentLayout);
        // Gives the view model a narrow way back into this activity: finishing, inflating,
        // switching map style, storing the marker bitmap and running payment verification.
        legacyMapViewModel.setActivityDelegate(new MapActivityDelegate() {
            @Override
            public void finishActivity() {
                MapActivityNew.this.finish();
            }

            @Override
            public LayoutInflater getLayoutInflater() {
                return MapActivityNew.this.getLayoutInflater();
            }

            @Override
            public void setMapStyleMode(int mapStyleMode) {
                MapActivityNew.this.setMapStyleMode(mapStyleMode);
            }

            @Override
            public void setMarkerBitmap(Bitmap markerBitmap) {
                BaseActivity2.storeMarkerBitmap(markerBitmap);
            }

            @Override
            public void verifyPayment(PaymentRequest paymentRequest,
                                      PaymentAction paymentAction, String location, PaymentVerificationListener paymentVerificationListener) {
                // The listener hears onStarted on subscription, then success with the nonce
                // result, or null when empty, or the error. The subscription is tracked through
                // addDisposable.
                MapActivityNew activity = MapActivityNew.this;
                activity.addDisposable(activity.generatePaymentNonce(paymentRequest, paymentAction,
                        location).doOnSubscribe(paymentVerificationListener::onStarted)
                        .subscribe(proposalPaymentOptional -> paymentVerificationListener
                                        .onSuccess(proposalPaymentOptional.orElse(null)),
                                paymentVerificationListener::onError));
            }

            @Override
            public BaseActivity2 getActivity() {
                return MapActivityNew.this;
            }
        });
        // (13) Handle the proposal deep link
        handleDeeplink(getIntent());
        // (14) Handle the initial heartbeat
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT")) {
            // The heartbeat, from the launcher or the session fallback above, is applied before
            // the message extras are read.
            HeartBeatResponse initialHeartBeat =
                    (HeartBeatResponse) getIntent().getSerializableExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
            if (initialHeartBeat != null) {
                legacyMapViewModel.handleHeartBeat(initialHeartBeat, true);
            }
        }
        // (15) Handle the initial messages if they exist
        handleMessageExtras(getIntent(), legacyMapViewModel);
        // (16) Handle WAV extras
        handleWavExtras(getIntent(), legacyMapViewModel);
        // (17) Handle Profile deeplink
        handleProfileDeeplinkExtra(getIntent(), legacyMapViewModel);
        // (18)
        legacyMapViewModel.onActivityCreated();
        // (19) Refresh the profile on account updates
        AccountCacheHolder.getInstance().getAccountCache().observe(this, cachedResponse ->
                onAccountResponse(cachedResponse));
        // After a login (or sign-up), the rider's data is loaded once the screen is resumed
        if (getIntent().getBooleanExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", false)
                || getIntent().getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false)) {
            // The refresh waits until resume: resumed is still false during onCreate, so
            // refreshAfterLogin only marks it pending here.
            refreshAfterLogin();
        }
        // Registered here and unregistered in onDestroy; onUpdateMapPaddingEvent receives its
        // events on the main thread.
        ViaRiderApplication.getInstance().getEventBus().register(this);
        legacyMapViewModel.startObserving();
        handlePageIntentExtra();
        if (featureFlags.isCallPlusOneTypesOnLaunch()) {
            legacyMapViewModel.loadPlusOneTypes();
        }
        // Share settings are fetched only when the session holds credentials.
        Optional<WhoAmI> whoAmI = sessionManager.getCredentials();
        if (whoAmI.isPresent()) {
            new ShareConfigFetcher().fetchShareConfigurations(this, whoAmI.get(), false, null);
        }
    }

    /**
     * A null cache value is ignored. The toolbar refresh is guarded because the observer can fire
     * whenever the account cache changes.
     */
    private void onAccountResponse(GetAccountResponse response) {
        if (response != null) {
            onGetAccountResponse(response);
            if (binding != null && binding.toolbarView != null) {
                binding.toolbarView.refresh();
            }
        }
    }

    /**
     * Expects the response to carry a rider account with a profile.
     */
    private void onGetAccountResponse(GetAccountResponse response) {
        updateRiderProfileViews(response.getRiderAccount().getRiderProfile());
        if (AppThemeManager.Leanplum.isActive()) {
            applyLeanplumProfile(response.getRiderAccount().getRiderProfile());
        }
        applyDrawerProfile(response.getRiderAccount().getRiderProfile());
        cacheRiderProfile(response.getRiderAccount().getRiderProfile());
        setRiderId(getWhoAmI().getId());
    }

    /**
     * A null button action dispatches nothing, so a dialog whose payload lacks that button does
     * nothing on click.
     */
    private void dispatchButtonAction(@Nullable ButtonActionPayload buttonAction) {
        if (buttonAction != null) {
            stateMachine.dispatch(new Event.Builder(buttonAction.getEventClass()).setPayload(buttonAction.getPayload()));
        }
    }

    /**
     * If the announcement is shown, analytics records it and the user's answer dispatches the
     * accepted or rejected event. If showAnnouncement returns false, the proposal is confirmed
     * straight away. The proposal id is null when the proposal is missing.
     */
    private void handleTermsAndConditions(ProposalRide proposalRide) {
        Announcement announcement = proposalRide.getAnnouncement();
        Long proposalId = ObjectUtils.resolveOrNull(() -> proposalRide.getProposal().getProposalId());
        if (AnnouncementHandler.showAnnouncement(this, announcement, new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                trackProposalAnalytics(ButtonType.Accept.INSTANCE, UserChoice.Accepted.INSTANCE,
                        AnnouncementCategory.TermsAndConditions.INSTANCE, AccessFromScreenEnum.Proposal, proposalId);
                stateMachine.dispatch(new Event.Builder(TermsAndConditionsAcceptedEvent.class).setPayload(proposalRide));
            }

            @Override
            public void onCancelled() {
                logger.info("handleProposalTermsAndConditions user clicked dismiss");
                trackProposalAnalytics(ButtonType.Dismiss.INSTANCE, UserChoice.Declined.INSTANCE,
                        AnnouncementCategory.TermsAndConditions.INSTANCE, AccessFromScreenEnum.Proposal, proposalId);
                stateMachine.dispatch(new Event.Builder(TermsAndConditionsRejectedEvent.class).setPayload(proposalRide));
            }
        }, null)) {
            trackAnalytics(ScreenId.ProposalTerms.INSTANCE, AnnouncementCategory.TermsAndConditions.INSTANCE,
                    AccessFromScreenEnum.Proposal, proposalId);
        } else {
            confirmProposal(proposalRide);
        }
    }

    /**
     * The toggle is registered as a drawer listener with its indicator off and shared with the
     * legacy view model, so legacyMapViewModel must already be set.
     */
    private void setupDrawer() {
        drawerToggle = new ViaDrawerToggle(this, binding.drawerLayout, R.string.drawer_open, R.string.drawer_close);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(false);
        legacyMapViewModel.setDrawerToggle(drawerToggle);
    }

    /**
     * Binds each view model and links them. Preschedule and markers live data go into the proposal
     * view model, and the map view goes into the map and bottom view models. legacyMapViewModel is
     * assigned here for the rest of onCreate.
     */
    private void setupViewModels(@NonNull ViewDataBindingBase binding) {
        binding.setStateViewModel(getViewModel(StateViewModel.class));
        binding.setSheetViewModel(getViewModel(SheetViewModel.class));
        binding.setTrackingViewModel(getViewModel(TrackingViewModel.class));

        MutableLiveData<PrescheduleViewModel> prescheduleViewModel = getViewModel(PrescheduleViewModel.class);
        MutableLiveData<ProposalViewModel> proposalViewModel = getViewModel(ProposalViewModel.class);
        proposalViewModel.getValue().setPrescheduleViewModel(prescheduleViewModel);
        MutableLiveData<MarkersViewModel> markersViewModel = getViewModel(MarkersViewModel.class);
        proposalViewModel.getValue().setMarkersViewModel(markersViewModel);

        binding.setProposalViewModel(proposalViewModel);
        binding.setPrescheduleViewModel(prescheduleViewModel);
        binding.setStatusViewModel(getViewModel(StatusViewModel.class));
        binding.setMarkersViewModel(getViewModel(MarkersViewModel.class));
        binding.setMapViewModel(getViewModel(MapViewModel.class));
        binding.setBannerViewModel(getViewModel(BannerViewModel.class));
        binding.setBottomViewModel(getViewModel(BottomViewModel.class));
        binding.setToolbarViewModel(getViewModel(ToolbarViewModel.class));

        binding.getMarkersViewModel().getValue().setMarkersViewState(markersViewStateLiveData);
        binding.getBottomViewModel().getValue().setMapView(binding.mapView);
        binding.getMapViewModel().getValue().setMapView(binding.mapView);
        binding.getMapViewModel().getValue().setBottomViewModel(getViewModel(BottomViewModel.class));

        legacyMapViewModel = getViewModel(LegacyMapViewModel.class).getValue();
        // This TrackingViewModel comes from ViewModelProvider, not through getViewModel.
        TrackingViewModel trackingViewModel = new ViewModelProvider(this).get(TrackingViewModel.class);
        legacyMapViewModel.setTrackingViewModel(trackingViewModel, this);
        // Polygon UI updates are pushed straight to the map view for the activity's lifecycle.
        getViewModel(PolygonsViewModel.class).getValue().getPolygonUiModel().observe(MapActivityNew.this,
                binding.mapView::setPolygonUIModel);
        binding.setRideViewModel(getViewModel(RideViewModel.class));
    }

    /**
     * Each fix goes to the map's location source and, only in idle states, to the state view
     * model.
     */
    private void onLocationUpdate(Location location) {
        if (locationChangedListener != null) {
            locationChangedListener.onLocationChanged(location);
        }
        if (stateMachine.isStateInstanceOf(IdleState.class)) {
            binding.getStateViewModel().getValue().onLocationChanged(location, null);
        }
    }

    private void startBuyRidesActivity(View view) {
        checkConnectivityThen(b -> openRideCredit(b), view);
    }

    private void startViaPassActivity(View view) {
        checkConnectivityThen(b -> openViaPass(b), view);
    }

    /**
     * @return True if the configured payment processor is the web payment processor
     */
    private Boolean isWebPaymentProcessor() {
        return ViaRiderApplication.getInstance().getConfigurationManager().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Runs on a frame after leaving the immediate-accept prebooking state. It collapses the
     * shadow, forces BOTTOM to zero while keeping the other collected dimensions, resets TOP to
     * the inset alone and applies the result to the pin, map and shadow.
     */
    private void updatePrebookingShadow(long frame) {
        // Collapse the prebooking shadow view to 0 height
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) binding.prebookingShadowView.getLayoutParams();
        layoutParams.height = 0;
        binding.prebookingShadowView.setLayoutParams(layoutParams);
        //Only change the bottom margin
        Map<DimensionType, DimensionModel> dimensionsMap = new HashMap<>();
        DimensionType type = DimensionType.BOTTOM;
        DimensionModel dimension = new DimensionModel(ImmediatePrebookingShadowView.class, type, 0, 0);
        dimensionsMap.put(type, dimension);
        binding.prebookingShadowView.applyDimensions(dimensionsMap.values().toArray(new DimensionModel[dimensionsMap.values().size()]));
        // Create full map "copy"
        Map<DimensionType, DimensionModel> dimensions = new HashMap<>();
        this.collectDimensions(binding.rootLayout, dimensions);
        //Replace the new bottom margin to the "top" bottom margin
        dimensions.put(type, dimensionsMap.get(type));
        DimensionType t = DimensionType.TOP;
        DimensionModel topInset = createTopDimension();
        // TOP is replaced by the inset alone, not added to the collected TOP as
        // onDimensionsChanged does.
        dimensions.put(t, topInset);
        DimensionModel[] all = dimensions.values().toArray(new DimensionModel[dimensionsMap.values().size()]);
        binding.floatingPinView.applyDimensions(all);
        binding.mapView.applyDimensions(all);
        binding.prebookingShadowView.applyDimensions(all);
    }

    /**
     * Runs a frame after entering an idle state. Unlike updateCameraFromViewAction, the top inset
     * is always added. The camera is re-centered on the state's last location at its zoom only
     * when the map view accepts the padding.
     */
    private void onDimensionsChanged(State newState, long frame) {
        Map<DimensionType, DimensionModel> dimensions = new HashMap<>();
        collectDimensions(binding.rootLayout, dimensions);
        // add top inset
        DimensionType t = DimensionType.TOP;
        DimensionModel topDimension = dimensions.get(t);
        if (topDimension != null) {
            // if the dimension is from the same type - we sum the model distances
            DimensionModel topInset = createTopDimension();
            topDimension.setSize(topDimension.getSize() + topInset.getSize());
            dimensions.put(t, topDimension);
        } else {
            dimensions.put(t, createTopDimension());
        }

        DimensionModel[] arr = dimensions.values().toArray(new DimensionModel[dimensions.values().size()]);
        boolean isMapPaddingSuccess = binding.mapView.applyDimensions(arr);
        binding.floatingPinView.applyDimensions(arr);
        if (isMapPaddingSuccess) {
            // Casts the payload to IdleStatePayload; onStateChanged posts this only for an
            // IdleState.
            IdleStatePayload payload = (IdleStatePayload) newState.getPayload();
            com.google.android.gms.maps.model.LatLng currentLocation = ObjectUtils.resolveOrNull(() -> payload
                    .getCurrentMapLocation().getGoogleStyleLatLng());
            float cameraZoomLevel = ((IdleStatePayload) newState.getPayload()).getCameraZoomLevel();

            logger.debug("dimensionsChanged currentLocation: " + currentLocation + " cameraZoomLevel " +
                    cameraZoomLevel);
            // A zero zoom, or exactly 0.0 in either coordinate, skips the move. Example: (0.0,
            // 34.8) is skipped, while (32.1, 34.8) at zoom 15 animates over 50 ms.
            if (cameraZoomLevel > 0 && currentLocation != null &&
                    currentLocation.latitude != 0.0 && currentLocation.longitude != 0.0) {
                logger.debug("dimensionsChanged moving camera newState:" + newState);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(currentLocation)
                        .zoom(cameraZoomLevel)
                        .build()), 50, null);
            }
        }
    }

    /**
     * Auth errors go to the state machine as AuthErrorEvent; other errors show a dialog.
     */
    private void onAddPaymentMethodError(APIError error) {
        logger.error("addPaymentMethod.onError" + error);
        if (AuthError.class.isInstance(error)) {
            StateMachineProvider.getInstance().dispatch(
                    new Event.Builder(AuthErrorEvent.class)
                            .setPayload(error));
        } else {
            showErrorDialog(error, null);
        }
    }

    /**
     * Registers a card flow callback before launching the web card screen with request code 14;
     * the callback saves the returned nonce as a payment method. Without a URL, a server error is
     * shown instead.
     */
    private void startWebPaymentFlow(WebVerificationResponse response) {
        if (!TextUtils.isEmpty(response.getUrl())) {
            CardFlowCallback callback = new CardFlowCallback() {
                @Override
                public void onPaymentMethodAdded(BaseActivity activity,
                                                 String nonce,
                                                 String paymentMethodType,
                                                 boolean isAutoLoadEnabled,
                                                 View contentVew,
                                                 String accessFromScreen) {
                    // The callback uses the activity it is given, not this one, for the request,
                    // the persona and the view model.
                    PaymentMethodForInit paymentMethod =
                            new PaymentMethodForInit(PaymentMethodType.forValue(paymentMethodType), nonce);
                    AddEditPaymentViewModel viewModel = new ViewModelProvider(activity)
                            .get(AddEditPaymentViewModel.class);
                    new AddCreditCardRequest(activity.getWhoAmI(), activity.getCityId(),
                            activity.getClientDetails(), paymentMethod, ProfileUtils.getCurrentPersona().getPersonaId(),
                            creditCardResponse -> viewModel.onCreditCardSaved(activity, creditCardResponse, false,
                                    null, accessFromScreen, true, AccessFromScreenEnum.Billing),
                            e -> {
                                if (AuthError.class.isInstance(e)) {
                                    StateMachineProvider.getInstance().dispatch(
                                            new Event.Builder(AuthErrorEvent.class)
                                                    .setPayload(e));
                                } else {
                                    viewModel.onPaymentError(activity, e, paymentMethod,
                                            null, contentVew, accessFromScreen, AccessFromScreenEnum.Billing);
                                }
                            }).send();

                }

                @Override
                public void onCanceled() {
                }
            };
            CallbackRegistry.getInstance().setCardFlowCallback(callback);
            CardEditRequestBuilder requestBuilder = new CardEditRequestBuilder();
            requestBuilder.setActivity(this);
            requestBuilder.setWebVerificationResponse(response);
            requestBuilder.setPersonaId(ProfileUtils.getCurrentPersona().getPersonaId());
            requestBuilder.setAccessFromScreen(AccessFromScreenEnum.Billing);
            launchActivityForResult(requestBuilder.build(), 14);
        } else {
            DialogUtils.showErrorDialog(this, getString(R.string.error_server));
        }
    }

    private void openRideCredit(Boolean shouldOpen) {
        launchActivityForResult((new Intent(this, RideCreditActivity.class)), 8);
    }

    /**
     * When not resumed, the work is only marked pending and onResume repeats it. When resumed, it
     * clears the flag and refreshes content and the account.
     */
    public void refreshAfterLogin() {
        if (resumed) {
            pendingContentUpdate = false;
            if (AppThemeManager.Leanplum.isActive()) {
                Leanplum.forceContentUpdate();
            }
            legacyMapViewModel.refreshContent();
            // Once the content was refreshed - reset the email resent sign
            AccountCacheHolder.getInstance().getEmailState().setEmailResent(false);
            AccountRefresher.refresh(this);
        } else {
            pendingContentUpdate = true;
        }
    }

    /**
     * Mode 0 selects the default style and any other value the style with business points of
     * interest; a repeated mode or a call before the map exists does nothing. Example: after
     * onMapReady applies mode 0, another setMapStyleMode(0) is skipped while 1 switches styles.
     */
    protected void setMapStyleMode(int mode) {
        if (mode != currentMapStyleMode && googleMap != null) {
            googleMap.setMapStyle(new MapStyleOptions(mode == 0 ? defaultMapStyle :
                    mapStyleWithPoi));
            currentMapStyleMode = mode;
        }
    }

    /**
     * Once onMapReady has set googleMap, later onStart calls return here without loading again.
     */
    protected void initMapIfNeeded() {
        if (googleMap != null) {
            return;
        }
        binding.mapView.loadMap(this);
    }

    /**
     * Offline dismissal passes FALSE, which openMyNextJourneys ignores; the date may be null.
     */
    public void openScheduledRides(View view, @Nullable Date selectedDate,
                                   String accessFromScreen) {
        checkConnectivityThen(b -> openMyNextJourneys(selectedDate, accessFromScreen, b), view);
    }

    @Override
    public void onServiceArea(ServiceAreaResponse response) {
        AccountCacheHolder.getInstance().getServiceAreaRepository().updateServiceAreasResponse(response);
    }

    /**
     * No view is disabled while offline; a dismissed dialog passes FALSE and nothing opens.
     */
    public void openTicketsFlow() {
        checkConnectivityThen(b -> openTickets(b), null);
    }

    /**
     * A null view model means PICKUP. Otherwise an origin-setting state gives PICKUP, a
     * destination-setting state DROPOFF and any other state PICKUP; the inner call is the outer
     * call's fallback.
     */
    @Override
    public LocationSelectionState getLocationSelectionState() {
        if (legacyMapViewModel == null) {
            return LocationSelectionState.PICKUP;
        }

        return legacyMapViewModel.mapState(SetOriginState.class,
                currentState -> LocationSelectionState.PICKUP,
                legacyMapViewModel.mapState(SetDestinationState.class,
                        currentState -> LocationSelectionState.DROPOFF, LocationSelectionState.PICKUP));
    }

    public void openWebTicketsStage(WebTicketsStage stage) {
        checkConnectivityThen(b -> openWebTickets(stage, b), null);
    }

    /**
     * Items that need the network stop here with a no-connection dialog when offline. Request
     * codes used: 3124 profile, 5 favorites, 7 promo codes, 8 ride credit, 10 for the VIAPASS
     * item, 12 scheduled rides.
     */
    @Override
    public void onNavigationItemSelected(NavigationDrawerItem navigationDrawerItem,
                                         @Nullable MenuItem dynamicMenuItem) {
        if (!ConnectivityUtils.isConnected(this) && (navigationDrawerItem == NavigationDrawerItem.EDIT_PROFILE
                || navigationDrawerItem == NavigationDrawerItem.RIDE_CREDIT
                || navigationDrawerItem == NavigationDrawerItem.BILLING
                || navigationDrawerItem == NavigationDrawerItem.VIAPASS
                || navigationDrawerItem == NavigationDrawerItem.SCHEDULED_RIDES
                || navigationDrawerItem.equals(NavigationDrawerItem.FEEDBACK)
                || navigationDrawerItem == NavigationDrawerItem.CONCESSION_VISUALIZATION)) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }
        switch (navigationDrawerItem) {
            case EDIT_PROFILE:
                AnalyticsLogger.logCustomEvent("Clicked on Edit Profile");
                launchActivityForResult(new Intent(this, ProfileActivity.class), 3124);
                break;
            case FAVORITES:
                AnalyticsLogger.logCustomEvent("Clicked on Favorites");
                openFavorites();
                break;
            case PROMO_CODES:
                launchActivityForResult(new Intent(this, PromoCodesActivity.class), 7);
                break;
            case SHARE:
                AnalyticsLogger.logCustomEvent("Clicked on Share");
                openReferFriends();
                break;
            case FREE_RIDES:
                AnalyticsLogger.logCustomEvent("Clicked on Free Rides");
                openReferFriends();
                break;
            case RIDE_CREDIT:
                AnalyticsLogger.logCustomEvent("Clicked on Ride Credit");
                startBuyRidesActivity(null);
                break;
            case VIAPASS:
                AnalyticsLogger.logCustomEvent("Clicked on ViaPass");
                startViaPassActivity(null);
                break;
            case BILLING:
                // With payments turned off, the billing item does nothing.
                if (AppThemeManager.Payments.isEnabled()) {
                    AnalyticsLogger.logCustomEvent("Clicked on Billing");
                    // Without a payment method start the add payment method flow, otherwise open the payment methods
                    if (!ProfileUtils.isPaymentMethodAdded(PaymentMethodType.CREDIT_CARD) && !ProfileUtils.hasAlternativePaymentMethod()) {
                        onAddPaymentMethodClick();
                    } else {
                        launchActivity(new Intent(this, EditCreditCardActivity.class));
                    }
                }
                break;
            case RIDE_HISTORY:
                AnalyticsLogger.logCustomEvent("Clicked on History");

                Intent historyIntent = new Intent(this, HistoryActivity.class);
                historyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchActivity(historyIntent);
                break;
            case INBOX:

                // Log MParticle Notifications-Center Clicked Event
                final int unreadNotificationsCtr = NotificationBadgeUtils.getUnreadCount();
                // The unread count is logged as a text property of the click event.
                AnalyticsLogger.logCustomProperty("notification_center_menu_click",
                        MParticle.EventType.Navigation,
                        new HashMap<String, String>() {{
                            put("unread_notifications_ctr",
                                    String.valueOf(unreadNotificationsCtr));
                        }}
                );
                logger.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_CLICKED = " + unreadNotificationsCtr);
                // Start the Inbox Activity
                launchActivity(new Intent(this, InboxActivity.class));
                break;
            case SCHEDULED_RIDES:
                openScheduledRides(null, null, "side_menu");
                break;
            case FEEDBACK:
                legacyMapViewModel.openFeedback();
                break;
            case HELP_CENTER:
            case CONTACT_US:
                // Both support items open the support center through onActionRequested, with a
                // connectivity check and no progress view.
                onActionRequested(null, "side_menu", true);
                break;
            case EXTERNAL_APP_LINK:
                // An empty or missing package from the menu item falls back to the package in the
                // app's string resources.
                String packageName = ObjectUtils.resolveOrNull(() -> dynamicMenuItem.getActionData().getPackageName());
                RideFeedbackUtils.openExternalLink(this,
                        TextUtils.isEmpty(packageName) ? getString(R.string.action_external_app_packagename) :
                                packageName, null);
                break;
            case URL:
                if (dynamicMenuItem != null) {
                    RideFeedbackUtils.openExternalLink(this, null, dynamicMenuItem.getActionData().getUrl());
                } else {
                    logger.error("URL menu item is null");
                }
                break;
            case TICKETS:
                openTicketsFlow();
                break;
            case CONCESSION_VISUALIZATION:
                // A missing menu item gives an empty label.
                String menuItemLabel = ObjectUtils.resolveOrElse(() -> dynamicMenuItem.getLabel(), "");
                launchActivity(ConcessionsActivity.createIntent(this,
                        ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getWavInfo(),
                        "side_menu", menuItemLabel));
                break;
            case WEB_TICKETS:
                openWebTicketsStage(WebTicketsStage.RIDER_TICKETS);
                break;
            case PURCHASE_WEB_TICKETS:
                openWebTicketsStage(WebTicketsStage.PURCHASE_TICKETS);
                break;
            case SCAN_TICKET:
                launchActivity(AddTicketActivity.Companion.createIntent(this,
                        AccessFromScreenEnum.SideMenu.getValue()));
                break;
            case MANUAL_TICKET:
                openWebTicketsStage(WebTicketsStage.ADD_TICKET);
                break;
        }
    }

    /**
     * False until the legacy view model exists.
     */
    @Override
    public boolean isInteractionEnabled() {
        if (legacyMapViewModel != null) {
            return !legacyMapViewModel.isInteractionBlocked();
        }
        return false;
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isVisible()) {
            alertDialog.dismiss();
        }
    }

    /**
     * With allow false, the support center opens at once without a connectivity check.
     */
    @Override
    public void onActionRequested(View progressView, String source, boolean allow) {
        ActionCallback<Boolean> runnable = b -> openSupportCenter(source, b);
        if (allow) {
            checkConnectivityThen(runnable, progressView);
        } else {
            runnable.call(Boolean.TRUE);
        }
    }

    /**
     * setAllGesturesEnabled(false) comes before the zoom and scroll settings, so those two take
     * effect; with TalkBack on, all map gestures stay off.
     */
    public void configureMapUiSettings() {
        if (googleMap != null) {
            boolean isTalkBackEnabled = ObjectUtils.resolveOrElse(() -> isTalkBackEnabled(), false);
            UiSettings mapSettings = googleMap.getUiSettings();
            mapSettings.setCompassEnabled(true);
            mapSettings.setZoomControlsEnabled(false);
            mapSettings.setRotateGesturesEnabled(false);
            mapSettings.setMyLocationButtonEnabled(false);
            mapSettings.setTiltGesturesEnabled(false);
            mapSettings.setAllGesturesEnabled(false);
            mapSettings.setZoomGesturesEnabled(!isTalkBackEnabled);
            mapSettings.setScrollGesturesEnabled(!isTalkBackEnabled);
            mapSettings.setMapToolbarEnabled(false);
        }
    }

    @Override
    public void onFeedbackRequested() {
        if (legacyMapViewModel != null) {
            legacyMapViewModel.openFeedback();
        }
    }

    /**
     * Handled in priority order: close an open drawer, let the legacy view model take it, return a
     * POI or manual selection sheet to pickup-dropoff, or else hand it to the state machine, whose
     * view action may call the base back press.
     */
    @Override
    public void onBackPressed() {
        ViaDrawerLayout drawer = binding.drawerLayout;
        if (drawer != null && drawer.isAnyDrawerOpen()) {
            binding.drawerLayout.closeDrawers();
        } else if (legacyMapViewModel.canHandleBackPress()) {
            legacyMapViewModel.handleBackPress();
        } else if (binding.addressBottomView.getCurrentViewType()
                == AddressBottomView.ViewType.POI_SELECTION
                || binding.addressBottomView.getCurrentViewType()
                == AddressBottomView.ViewType.MANUAL_SELECTION) {
            binding.addressBottomView.showViewType(AddressBottomView.ViewType.PICKUP_DROPOFF);
        } else {
            stateMachine.dispatch(new Event.Builder(ClickActivityBackButtonEvent.class));
        }
    }

    /**
     * resumed is set before the pending check, so refreshAfterLogin does its work instead of
     * deferring again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        binding.mapView.resume();
        binding.toolbarView.refresh();
        binding.proposalView.refresh();
        binding.addressBottomView.refresh();
        binding.headerView.setTopInset(getTopInsetHeight());
        legacyMapViewModel.onActivityResumed();
        if (pendingContentUpdate) {
            refreshAfterLogin();
        } else if (AppThemeManager.Leanplum.isActive()) {
            Leanplum.forceContentUpdate();
        }
    }

    @Override
    protected void onPause() {
        // resumed turns false after the map pauses, so refreshes from here on are deferred.
        super.onPause();
        binding.mapView.pause();
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.mapView.saveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        binding.mapView.start();
        // The map loads only when Play Services are available; otherwise no map load starts here
        // and googleMap stays null.
        if (RideFeedbackUtils.isPlayServicesAvailable(this)) {
            initMapIfNeeded();
        }
        if (legacyMapViewModel != null) {
            legacyMapViewModel.onActivityStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        binding.mapView.stop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before teardown so no map-padding event or state change reaches destroyed
        // views. The location callback may already be null here.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        stateMachine.unsubscribe(stateChangeListener);
        super.onDestroy();
        binding.mapView.destroy();
        LocationCallbackManager.getInstance().removeLocationUpdates(locationCallback);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        binding.mapView.lowMemory();
    }

    /**
     * Status bar height plus the toolbar's height for proposals, for example 24 + 56 = 80.
     */
    private int getTopInsetHeight() {
        return ActivityUtil.getStatusBarHeight(this) + binding.toolbarView.getHeightForProposal();
    }

    /**
     * A TOP model with that inset as size and 0 offset, tagged with the toolbar's class.
     */
    private DimensionModel createTopDimension() {
        return new DimensionModel(binding.toolbarView.getClass(),
                DimensionType.TOP, getTopInsetHeight(), 0);
    }

    /**
     * Everything here needs a non-null map. setMapStyleMode(0) applies the default style only
     * after both style strings exist. The legacy view model receives the map before
     * centerOnStartLocation dispatches MapReadyEvent.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        logger.debug("onMapReady");
        this.googleMap = googleMap;
        if (googleMap != null) {
            binding.mapView.setGoogleMap(googleMap);
            googleMap.setOnMapLoadedCallback(this);
            binding.mapView.setMyLocationDotVisibility(true);
            configureMapUiSettings();
            Bitmap destinationMarkerBitmap =
                    ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
                            R.drawable.destination_marker, null)).getBitmap();
            // The destination marker bitmap's height is handed to the markers view along with the
            // map.
            binding.mapMarkersView.attachMap(googleMap, destinationMarkerBitmap.getHeight());
            defaultMapStyle =
                    SeasonalConfigRepository.getInstance().getMapStyle(this);
            // An empty seasonal style falls back to the bundled raw style.
            if (TextUtils.isEmpty(defaultMapStyle)) {
                defaultMapStyle = AddressMatcher.readRawText(R.raw.map_style);
            }
            // Drops the last character and appends a rule that turns on business POI visibility,
            // followed by a closing bracket, so the style text must end in its closing bracket.
            // Example: a style [{A}] becomes [{A},{rule}].
            mapStyleWithPoi = defaultMapStyle.substring(0, defaultMapStyle.length() - 1) +
                    ",{\n" +
                    "    \"featureType\": \"poi.business\",\n" +
                    "    \"stylers\": [\n" +
                    "      {\n" +
                    "        \"visibility\": \"on\"\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  }" +
                    "]";
            setMapStyleMode(0);
            legacyMapViewModel.setGoogleMap(googleMap);

            if (legacyMapViewModel.getZoomController() != null) {
                legacyMapViewModel.getZoomController().attachMapView(binding.mapView);
                binding.mapView.setZoomListener(legacyMapViewModel.getZoomController());
            }

            centerOnStartLocation();
            // The map's location source is fed by onLocationUpdate: the map activates it with a
            // listener that receives each fix until deactivate clears it.
            googleMap.setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener listener) {
                    locationChangedListener = listener;
                }

                @Override
                public void deactivate() {
                    locationChangedListener = null;
                }
            });
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.debug("1CLICK_STEP2, onNewIntent(" + intent + ")");
        // Each new intent may carry a proposal deep link; other extras are not read again here.
        handleDeeplink(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result reaches the callback registered in onLocationButtonClick.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    @Override
    public void onStateChanged(State newState,
                               State oldState) {
        // Empty and transient states are skipped entirely: location updates, margins and padding
        // stay as they were.
        if (newState instanceof EmptyState || StateMachineProvider.getInstance().isTransientState(newState.getClass())) {
            return;
        }

        // Location updates start on entering the idle, proposal, accepted or boarded family from
        // outside it. Moving within the idle, proposal, accepted or boarded families keeps them
        // running. Any other transition that starts nothing removes them.
        boolean shouldStartLocationCallbacks =
                (newState instanceof IdleState && !(oldState instanceof IdleState)) ||
                        (newState instanceof ProposalState && !(oldState instanceof ProposalState)) ||
                        (newState instanceof AcceptedState && !(oldState instanceof AcceptedState)) ||
                        (newState instanceof BoardedState && !(oldState instanceof BoardedState));
        if (shouldStartLocationCallbacks) {
            // Removing first keeps at most one registration held through this field. Example: an
            // IdleState followed by a ProposalState replaces the callback, while two
            // ProposalStates in a row leave it running.
            LocationCallbackManager.getInstance().removeLocationUpdates(locationCallback);
            locationCallback =
                    LocationCallbackManager.getInstance().requestLocationUpdates(this::onLocationUpdate, 1000L);
        } else if (!ObjectUtils.isInstanceOfAny(newState, IdleState.class, ProposalState.class,
                AcceptedState.class, BoardedState.class) && locationCallback != null) {
            LocationCallbackManager.getInstance().removeLocationUpdates(locationCallback);
            locationCallback = null;
        }

        // Leaving this state collapses the prebooking shadow on a frame at least 100 ms later;
        // location updates follow the rules above.
        if (oldState instanceof RequestingImmediateAcceptPrescheduleProposalState &&
                !(newState instanceof RequestingImmediateAcceptPrescheduleProposalState)) {
            Choreographer.getInstance().postFrameCallbackDelayed(this::updatePrebookingShadow, 100L);
        }
        calculateBottomMargin(newState);
        // The idle padding refresh is skipped while help actions show, while an address is being
        // edited and while the map moves; the payload must be an IdleStatePayload.
        if (newState instanceof IdleState && !((IdleStatePayload) newState.getPayload()).getCorePayload().isHelpSupportActionsVisible() &&
                !EditIdleAddressStateInterface.class.isInstance(newState) &&
                !(newState instanceof MapMovingStateInterface)) {
            Choreographer.getInstance().postFrameCallbackDelayed(frame -> onDimensionsChanged(newState, frame),
                    100L);
        }

        if (newState instanceof BoardedState ||
                newState instanceof AcceptedState) {
            // Accepted and boarded states clear the state view model's location.
            binding.getStateViewModel().getValue().onLocationChanged(null, null);
        }
    }

    @Override
    public int getLayoutResId() {
        // The layout comes from DataBindingUtil.setContentView in onCreate, not from this id.
        return 0;
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * Applies padding from a proposal panel height: BOTTOM is the panel height and TOP the inset.
     * The array applied is built before collectDimensions runs, so it holds only those two models.
     * A height of -1 adds nothing, applies an empty array and sets the shadow height to -1, which
     * layout params read as MATCH_PARENT.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapPaddingEvent(ProposalLayoutChangedEvent event) {
        if (event != null && event.shouldUpdatePadding()) {
            Map<DimensionType, DimensionModel> dimensionsMap = new HashMap<>();
            if (event.getPanelHeight() != -1) {
                DimensionType type = DimensionType.BOTTOM;
                DimensionModel dimension = new DimensionModel(binding.rootLayout.getClass(), type, event.getPanelHeight(), 0);
                dimensionsMap.put(type, dimension);

                DimensionType t = DimensionType.TOP;
                DimensionModel topInset = createTopDimension();
                dimensionsMap.put(t, topInset);
            }

            DimensionModel[] tmp = dimensionsMap.values().toArray(new DimensionModel[dimensionsMap.values().size()]);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) binding.prebookingShadowView.getLayoutParams();
            layoutParams.height = event.getPanelHeight();
            binding.prebookingShadowView.setLayoutParams(layoutParams);

            this.collectDimensions(binding.rootLayout, dimensionsMap);
            binding.floatingPinView.applyDimensions(tmp);
            binding.mapView.applyDimensions(tmp);
            binding.prebookingShadowView.applyDimensions(tmp);
        }
    }
}

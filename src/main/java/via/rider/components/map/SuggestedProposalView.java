/*
 * Runs a ride-proposal drawer that swaps one of six panels (spinner, proposal list, scheduler,
 * error, booking details, extra passengers) in and out with slide and fade transitions, and keeps
 * the proposal list in a bottom sheet whose peek height comes from measured item heights.
 * updateViewWithFlags sets viewType at once and toggles visibilities. stableViewType catches up
 * only when the transition ends, and a ViewTypeChangedEvent is then posted on the app event bus.
 * Heights are measured against contentWidth and screenHeight, which initViews sets, so initViews
 * must have run before any measuring or view access. setupListeners wires the scroll arrow, list
 * scrolling, zoom, pricing and bottom-sheet callbacks, and initProposalsView attaches the adapter
 * and sets the first peek height.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import bubble.dan.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.ProposalsAdapter;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.ProposalsViewOutlineProvider.RoundedArea;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.BookingFlowTracker;
import via.rider.eventbus.event.ProposalLayoutChangedEvent;
import via.rider.eventbus.event.NextButtonClickedEvent;
import via.rider.eventbus.event.FlowBackEvent;
import via.rider.eventbus.event.ViewTypeChangedEvent;
import via.rider.eventbus.event.SelectFirstProposalEvent;
import via.rider.eventbus.event.ProposalsShownEvent;
import via.rider.eventbus.event.SchedulerShownEvent;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.PricingDetails;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.AppThemeManager;
import via.rider.model.ProposalItem;
import via.rider.model.ProposalZoomType;
import via.rider.model.ZoomChangeEvent;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.ProfileUtils;

/**
 * Acts as the schedule flipper listener of its own scheduler panel, but the only callback,
 * onSectionChanged, just logs.
 */
public class SuggestedProposalView extends BaseProposalView implements ProposalPreschedulingView.ScheduleFlipperListener {
    private static final ViaLogger LOG = ViaLogger.getLogger(SuggestedProposalView.class);

    /**
     * Last error passed to showProposalError. The ERROR panel reads it to disable "try again" for
     * ServiceInactiveError. Switching to PROPOSALS and resetInitialState clear it.
     */
    private Optional<? super APIError> apiError = Optional.empty();
    /**
     * Result of the last calculateBottomViewHeight call. It is returned unchanged when viewType is
     * null.
     */
    private int bottomHeight;
    /**
     * Last state reported by the bottom-sheet callback. Comparing it with the new state tells a
     * drag that starts from EXPANDED apart from one that starts from COLLAPSED.
     */
    private int bottomSheetState;
    /**
     * Whether the list is in expanded mode. applyExpandedState compares against it so that the
     * arrow, adapter and scroll position change only on a real switch.
     */
    private boolean bottomSheetExpanded;
    private RelativeLayout bottomSheetContainer;
    /**
     * Zero means the proposal item has not been measured yet, so getItemHeight measures it again.
     */
    private int itemHeightCache;
    /**
     * Extra pixels subtracted from the free screen space in getMinItemsToShow. A larger value
     * makes the three-item peek more likely.
     */
    private int additionalPadding;
    /**
     * Set on switching to ERROR and cleared on SPINNER or PROPOSALS. handleBackPress uses it to
     * return from the scheduler to the error panel rather than to the proposals.
     */
    private boolean errorShown;
    /**
     * Set by cancelPrescheduleFlow between setupPrescheduling and its asynchronous result, so that
     * result is treated as a failure.
     */
    private boolean prescheduleCancelled;
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    private CoordinatorLayout proposalsLayout;
    private ProposalSpinnerView spinnerView;
    /**
     * Target panel, assigned as soon as a switch starts. getViewToHide, the visibility rules and
     * the height calculation all read it.
     */
    private ViewType viewType;
    /**
     * Panel whose transition has finished or been cancelled. It lags behind viewType while an
     * animation runs.
     */
    private ViewType stableViewType;
    private View loaderMarkerView;
    private ProposalProfilePaymentView profilePaymentView;
    private ProposalPreschedulingView prescheduleView;
    private View progressLayout;
    private View prescheduleContainer;
    private View showSchedulerButtonContainer;
    private View schedulerProgressView;
    private ImageView schedulerSpinnerImage;
    private View scrollIndicator;
    private ImageView scrollIndicatorIcon;
    private View scrollIndicatorBackground;
    private View flowTrackingHeaderContainer;
    private BookingFlowTrackingHeaderView flowTrackingHeaderView;
    private RelativeLayout animationContainer;
    private View errorContainer;
    private CustomTextView errorTextView;
    private View bottomView;
    private View selectFirstProposalView;
    private CustomButton nextButton;
    /**
     * Holds the flow tracking header's visibility, saved by showPricingBreakdown before it hides
     * the header and restored by hidePricingBreakdown.
     */
    private int schedulerButtonVisibility;
    private CustomButton scheduleButton;
    private View confirmProposalButton;
    /**
     * Timeslot tab method reported by the scheduler's tab listener, kept for callers through
     * getSelectedTimeslotMethod.
     */
    private String selectedTimeslotMethod;
    /**
     * Optional custom title for the tracking header. showProposals falls back to the PROPOSALS
     * step title when it is empty.
     */
    private String proposalsHeaderText;
    private BookingDetailsView bookingDetailsView;
    private ExtraPassengersView extraPassengersView;
    private PricingBreakdownView pricingBreakdownView;
    private View proposalProgressContainer;
    private ProposalZoomButton zoomButton;
    private RecyclerView proposalsRecyclerView;
    private AnimationDrawable loaderAnimation;
    private ProposalsAdapter proposalsAdapter;
    private LinearLayoutManager proposalsLayoutManager;
    private FeatureToggleRepository featureToggleRepository;

    private OnClickListener zoomClickListener = view -> onZoomButtonClick(view);
    private OnClickListener goToProposalsClickListener = view -> onGoToProposalsClick(view);
    /**
     * Keeps the list's expanded mode in step with the bottom sheet. Collapse handling starts as
     * soon as a drag leaves EXPANDED, not only once the sheet settles.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, @BottomSheetBehavior.State int newState) {
            // Example: the stored state is EXPANDED and the new state is DRAGGING, so this branch
            // applies collapsed mode and the next branch does not match. A direct jump to
            // COLLAPSED also lands here.
            if ((bottomSheetState == BottomSheetBehavior.STATE_EXPANDED
                    && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING))
                    || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // show button. when state == STATE_COLLAPSED
                LOG.debug("Proposal Drawer: onStateChanged, COLLAPSE, SHOW BTN");
                applyExpandedState(false);
            }

            // Mirror of the collapse check. Dragging or settling away from COLLAPSED, or arriving
            // at EXPANDED, switches the list to expanded mode.
            if ((bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED
                    && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING))
                    || newState == BottomSheetBehavior.STATE_EXPANDED) {
                LOG.debug("Proposal Drawer: onStateChanged, EXPAND, HIDE BTN");
                applyExpandedState(true);
            }
            LOG.debug("roposal Drawer: onStateChanged:" + newState);
            // Stored only after both checks, because they compare the previous state with
            // newState.
            bottomSheetState = newState;
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) { }

        // Does nothing, not even update the flag, while the adapter holds no more items than
        // getMinItemsToShow, because then the list fits and has no expanded mode. On a real change
        // it turns the arrow 180 degrees for expanded, swaps the TalkBack label, tells the
        // adapter, scrolls back to the first item and refreshes the indicator colour.
        private void applyExpandedState(boolean newState) {
            if (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow()) {
                if (bottomSheetExpanded != newState) {
                    scrollIndicatorIcon.setRotation(newState ? 180 : 0);
                    scrollIndicator.setContentDescription(getContext().getString(newState ? R.string.talkback_collapse : R.string.talkback_expand));
                    proposalsAdapter.setExpanded(newState);
                    proposalsRecyclerView.scrollToPosition(0);
                    updateScrollIndicator();
                }
                bottomSheetExpanded = newState;
            }
        }
    };

    /**
     * Starts as a collapsed sheet showing the spinner, with viewType and stableViewType both
     * SPINNER and the scheduler-related visibility GONE.
     */
    public SuggestedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
        bottomHeight = 0;
        bottomSheetExpanded = false;
        stableViewType = viewType = ViewType.SPINNER;
        schedulerButtonVisibility = View.GONE;
        errorShown = false;
    }

    private void showSpinnerView() {
        spinnerView.setVisibility(View.VISIBLE);
    }

    public void hideSpinnerView() {
        spinnerView.setVisibility(View.GONE);
    }

    /**
     * The shown checks need both the target type and the panel's actual visibility, so mid-switch
     * or after resetInitialState hides the panels they can return false even though viewType still
     * matches.
     */
    public boolean isProposalsShown() {
        return ViewType.PROPOSALS.equals(viewType) && (proposalsLayout.getVisibility() == View.VISIBLE);
    }

    public boolean isErrorShown() {
        return ViewType.ERROR.equals(viewType) && (errorContainer.getVisibility() == View.VISIBLE);
    }

    public boolean isSpinnerShown() {
        return ViewType.SPINNER.equals(viewType) && (spinnerView.getVisibility() == View.VISIBLE);
    }

    public boolean isSchedulerShown() {
        return ViewType.SCHEDULER.equals(viewType) && (prescheduleView.getVisibility() == View.VISIBLE);
    }

    public boolean isPassengersShown() {
        return ViewType.PASSENGERS.equals(viewType) && (extraPassengersView.getVisibility() == View.VISIBLE);
    }

    /**
     * Reads only the progress view's visibility, not viewType, so it stays true across panel
     * switches until setSchedulerProgressVisible(false).
     */
    public boolean isSchedulerProgressShown() {
        return schedulerProgressView.getVisibility() == View.VISIBLE;
    }

    public void setProfileProgressVisible(boolean visible) {
        LOG.debug("Proposal Drawer: showProfileProgress = " + visible);
        profilePaymentView.showProfileProgress(visible);
    }

    public void setPaymentProgressVisible(boolean visible) {
        LOG.debug("Proposal Drawer: showPaymentMethodProgress = " + visible);
        profilePaymentView.showPaymentMethodProgress(visible);
    }

    /**
     * Keeps the standalone scheduler button container and the scheduler button inside the
     * profile/payment view in the same state.
     */
    public void setSchedulerButtonVisible(boolean visible) {
        LOG.debug("Proposal Drawer: showSchedulerBtnVisibility : " + visible);
        showSchedulerButtonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        profilePaymentView.setSchedulerButtonVisible(visible);
    }

    /**
     * Starts or stops the spinner drawable only when it is Animatable. Other drawables are just
     * shown or hidden with the container.
     */
    public void setSchedulerProgressVisible(boolean visible) {
        LOG.debug("Proposal Drawer: showSchedulerButtonProgress = " + visible);
        Drawable drawable = schedulerSpinnerImage.getDrawable();
        if (drawable instanceof Animatable) {
            if (visible) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
        schedulerProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSchedulerFlipperChild(int layout) {
        prescheduleView.setDisplayedSection(layout);
    }

    public void setZoomButtonVisibility(int visibility) {
        zoomButton.setVisibility(visibility);
    }

    /**
     * Attaches a new adapter and sizes the sheet for it. Stable IDs are turned on while the screen
     * reader is active. Example: with four as the minimum and six proposals, the scroll arrow and
     * its background show and the peek covers four items. With three proposals they are hidden and
     * the peek covers all three.
     */
    public void initProposalsView(ProposalsAdapter adapter) {
        LOG.debug("Proposal Drawer: initProposalsView");

        proposalsAdapter = adapter;
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            proposalsAdapter.setHasStableIds(true);
        }
        boolean shouldShowScrollIndicator = proposalsAdapter.getItemCount() > getMinItemsToShow();
        scrollIndicator.setVisibility(shouldShowScrollIndicator ? View.VISIBLE : View.GONE);
        scrollIndicatorBackground.setVisibility(shouldShowScrollIndicator ? View.VISIBLE : View.GONE);
        scrollIndicatorBackground.setSelected(shouldShowScrollIndicator);
        proposalsRecyclerView.setAdapter(proposalsAdapter);
        int bottomPeekHeight = getBottomSheetViewPeekHeight();
        // A zero peek height would collapse the sheet to nothing, so the behaviour keeps its
        // previous peek and state in that case.
        if (bottomPeekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(bottomPeekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // The sheet height may have changed with the item count, so the zoom button is moved to
        // sit just above it.
        updateZoomButtonMargin();
    }

    public boolean hasProposals() {
        return proposalsAdapter != null && proposalsAdapter.getItemCount() > 0;
    }

    public void setConfirmButtonEnabled(boolean isEnabled) {
        confirmProposalButton.setEnabled(isEnabled);
        // Disabled buttons are drawn at 0.2 alpha here and in setNextButtonEnabled.
        confirmProposalButton.setAlpha(isEnabled ? RiderConsts.ENABLED_ALPHA : 0.2f);
    }

    public ProposalZoomType getProposalZoomType() {
        return zoomButton.getZoomType();
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        // Returns null when the scheduler has a schedule without a start time. Otherwise it
        // returns whatever the scheduler holds, which may itself be null.
        return prescheduleView.getRideSchedule() != null && prescheduleView.getRideSchedule().getStartTime() == null ?
                null : prescheduleView.getRideSchedule();
    }

    public void updateTimeslots(RideSchedule defaultRideSchedule, String selectedTab, List<String> supportedTimeslotMethods) {
        prescheduleView.updateTimeslots(defaultRideSchedule, selectedTab, supportedTimeslotMethods);
    }

    /**
     * Inflates a standalone proposal_item with no parent and measures it once. Later calls reuse
     * the cached value unless the measurement came back zero.
     */
    public int getItemHeight() {
        if (itemHeightCache == 0) {
            itemHeightCache = measureViewHeight(LayoutInflater.from(getContext()).inflate(R.layout.proposal_item, null));
        }
        return itemHeightCache;
    }

    public int getMinItemsToShow() {
        // Uses four rows only if, after four item heights, the bottom buttons and
        // additionalPadding, at least 35% of the screen is left. Example: screen 2000, item 200,
        // buttons 150, padding 50 gives 2000-800-150-50 = 1000 ≥ 700, so 4. With items of 300 it
        // gives 600 < 700, so 3.
        return screenHeight - getItemHeight() * 4 - getBottomButtonViewHeight() - additionalPadding >= 0.35f * screenHeight
                ? 4 : 3;
    }

    public void setCurrentZoomType(ProposalZoomType zoomType) {
        zoomButton.setZoomType(zoomType);
    }

    /**
     * Clears any earlier cancellation, passes the origin to the scheduler and waits for it to be
     * ready. The result goes to onTimeslotsResult, which decides whether to open the scheduler and
     * then always calls the given callback.
     */
    public void setupPrescheduling(ActionCallback<Boolean> callback,
                                   RideSchedule initialRideSchedule,
                                   String selectedTab,
                                   @NonNull String originAddress) {
        prescheduleCancelled = false;
        prescheduleView.setOrigin(originAddress);

        prescheduleView.onSchedulerReady(initialRideSchedule, value -> onTimeslotsResult(initialRideSchedule,
                selectedTab,
                callback,
                value));
    }

    /**
     * Does not stop the pending request. It only makes the next onTimeslotsResult treat its value
     * as false.
     */
    public void cancelPrescheduleFlow() {
        LOG.debug("cancelPrescheduleFlow");

        prescheduleCancelled = true;
    }

    /**
     * Handles back only while the scheduler panel is shown: it returns to the error panel if an
     * error was showing, otherwise to proposals if any exist. Returning false leaves the back
     * press to the caller, including in the scheduler with no error and no proposals.
     */
    public boolean handleBackPress() {
        LOG.debug("Proposal Drawer: handleBackButtonClick");

        if (isSchedulerShown()) {
            if (errorShown) {
                updateView(ViewType.ERROR);
                return true;
            }
            if (hasProposals()) {
                updateView(ViewType.PROPOSALS);
                return true;
            }
        }

        return false;
    }

    /**
     * Switches panels and then applies the visibility rules for the new type. The flags hide the
     * scheduler button while a scheduler or details flipper is pending and are passed to the
     * details and passengers panels' onShown.
     */
    public void updateViewWithFlags(ViewType newViewType,
                                    boolean isScheduleOrDetailsFlipperPending,
                                    boolean showDropoffLocation,
                                    boolean showDestinationToast) {
        LOG.debug("Proposal Drawer: updateView, current = " + viewType + "; new = " + newViewType);

        // Only PROPOSALS to PROPOSALS is skipped. Asking for any other type already in place runs
        // the transition and the visibility rules again.
        if (viewType.equals(newViewType) && ViewType.PROPOSALS.equals(newViewType)) {
            // Proposals are already shown
            return;
        }

        // getViewToHide reads the old viewType here, so every branch must run before viewType is
        // reassigned below.
        switch (newViewType) {
            case SPINNER:
                errorShown = false;
                animateViewSwitch(getViewToHide(), spinnerView, null, newViewType);
                break;
            case PROPOSALS:
                errorShown = false;
                apiError = Optional.empty();
                // ProposalsShownEvent is posted only when the transition ends or is cancelled, so
                // listeners see the list after it has appeared.
                animateViewSwitch(getViewToHide(), proposalsLayout,
                        v -> ViaRiderApplication.getInstance().getEventBus().post(new ProposalsShownEvent()), newViewType);
                break;
            case SCHEDULER:
                // Opens the scheduler at its first section each time it is shown.
                prescheduleView.selectSection(0);
                animateViewSwitch(getViewToHide(), prescheduleView, v -> ViaRiderApplication.getInstance().getEventBus().post(new SchedulerShownEvent()), newViewType);
                break;
            case ERROR:
                errorShown = true;
                animateViewSwitch(getViewToHide(), errorContainer, null, newViewType);
                break;
            case DETAILS:
                animateViewSwitch(getViewToHide(), bookingDetailsView, null, newViewType);
                // onShown runs right after the transition is started, without waiting for it to
                // end.
                bookingDetailsView.onShown(showDropoffLocation, showDestinationToast);
                break;
            case PASSENGERS:
                animateViewSwitch(getViewToHide(), extraPassengersView, null, newViewType);
                extraPassengersView.onShown(showDestinationToast);
                break;
            default:
                break;
        }

        // Set before the visibility rules, because canShowSchedulerButton, isProposalsOrErrorType
        // and the height calculation all read the new type.
        viewType = newViewType;

        boolean isProposalsViewType = ViewType.PROPOSALS.equals(newViewType);
        boolean isErrorViewType = ViewType.ERROR.equals(newViewType);
        boolean isSpinnerViewType = ViewType.SPINNER.equals(newViewType);
        boolean isSchedulerViewType = ViewType.SCHEDULER.equals(newViewType);
        boolean isDetailsViewType = ViewType.DETAILS.equals(newViewType);
        boolean isPassengersViewType = ViewType.PASSENGERS.equals(newViewType);
        LOG.debug("Proposal Drawer: updateView, isProposalsViewType = " + isProposalsViewType
                + "; isErrorViewType = " + isErrorViewType
                + "; isSpinnerViewType = " + isSpinnerViewType
                + "; isSchedulerViewType = " + isSchedulerViewType
                + "; isDetailsViewType = " + isDetailsViewType
                + "; isPassengersViewType = " + isPassengersViewType);

        if (isSpinnerViewType) {
            showSpinnerView();
        } else {
            hideSpinnerView();
        }

        proposalsLayout.setVisibility(isProposalsViewType ? View.VISIBLE : View.GONE);
        prescheduleView.setVisibility(isSchedulerViewType ? View.VISIBLE : View.GONE);
        errorContainer.setVisibility(isErrorViewType ? View.VISIBLE : View.GONE);
        // The details and passengers panels are only hidden here, never shown. Their visibility
        // when selected is left to the transition and the panels themselves.
        if (!isDetailsViewType) {
            bookingDetailsView.setVisibility(View.GONE);
        }
        if (!isPassengersViewType) {
            extraPassengersView.setVisibility(View.GONE);
        }
        // The next button belongs only to the details and passengers steps.
        nextButton.setVisibility(isDetailsViewType || isPassengersViewType ? View.VISIBLE : View.GONE);

        setSchedulerButtonVisible(!isScheduleOrDetailsFlipperPending && canShowSchedulerButton());

        profilePaymentView.setVisibility(isProposalsOrErrorType() ? View.VISIBLE : View.GONE);
        // The confirm button stays visible only for SPINNER and PROPOSALS, and the call below
        // keeps it disabled under the spinner.
        confirmProposalButton.setVisibility(isErrorViewType || isSchedulerViewType || isDetailsViewType || isPassengersViewType ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the progress container's space while the scheduler is
        // open.
        proposalProgressContainer.setVisibility(isSchedulerViewType ? View.INVISIBLE : View.VISIBLE);

        setConfirmButtonEnabled(isProposalsViewType);

        // One button serves two roles: "try again" on the error panel and schedule confirmation in
        // the scheduler, where the tab listener sets its text and colour.
        scheduleButton.setVisibility(isErrorViewType || isSchedulerViewType ? View.VISIBLE : View.GONE);
        // Must follow the scheduler panel and scheduler button updates, because
        // updatePrescheduleVisibility reads both.
        updatePrescheduleVisibility();

        if (isErrorViewType) {
            // Example: if the stored error is a ServiceInactiveError, "try again" is shown
            // disabled at 0.2 alpha. Any other error, or none, leaves it enabled.
            boolean disableTryAgainBtn = ObjectUtils.isInstanceOfAny(apiError.orElse(null), ServiceInactiveError.class);
            LOG.debug("Proposal Drawer: updateView, disableTryAgainBtn = " + disableTryAgainBtn);
            scheduleButton.setText(R.string.try_again);
            scheduleButton.setEnabled(!disableTryAgainBtn);
            scheduleButton.setAlpha(disableTryAgainBtn ? 0.2f : RiderConsts.ENABLED_ALPHA);
        } else {
            scheduleButton.setEnabled(true);
            scheduleButton.setAlpha(RiderConsts.ENABLED_ALPHA);
        }
    }

    /**
     * Runs on both end and cancel, so stableViewType and the ViewTypeChangedEvent still catch up
     * when a newer switch interrupts the animation.
     */
    private void onTransitionFinished(@Nullable ActionCallback<Boolean> onFinish, @NonNull ViewType newViewType) {
        LOG.debug("Proposal Drawer: onTransitionAnimationEnd, targetViewType = " + newViewType);
        this.stableViewType = newViewType;
        if (onFinish != null) {
            onFinish.call(true);
        }

        ViaRiderApplication.getInstance().getEventBus().post(new ViewTypeChangedEvent(newViewType));
    }
    /**
     * Moves the zoom button to match the current layout before returning the sheet height, so
     * callers that ask for the height also get the button repositioned.
     */
    public int getBottomViewHeight(boolean shouldReset) {
        updateZoomButtonMargin();
        return calculateBottomViewHeight(shouldReset);
    }

    /**
     * Counts the tracking header only while it is visible. Otherwise the result is 0, so it can be
     * added to peek heights unconditionally.
     */
    public int getFlowTrackingHeaderHeight() {
        if (flowTrackingHeaderContainer != null && flowTrackingHeaderContainer.getVisibility() == VISIBLE) {
            return measureViewHeight(flowTrackingHeaderContainer);
        }
        return 0;
    }
    public String getProposalsHeaderText() {
        return proposalsHeaderText;
    }

    /**
     * Replaces the list with the pricing breakdown and locks the sheet so the user cannot drag it.
     * The breakdown is measured at content width, capped at screen height, and the peek becomes
     * that height plus the list's top margin. The header's visibility is saved for
     * hidePricingBreakdown before the header is hidden.
     */
    public void showPricingBreakdown(PricingBreakdown pricingBreakdown,
                                     ProposalRide proposalRide,
                                     PricingDetails pricingDetails,
                                     boolean isUberProposal) {
        LOG.debug("Proposal Drawer: CHECK_PRICING_VIEW, showPricingBreakdown");
        bottomSheetBehavior.setLocked(true);
        pricingBreakdownView.bind(pricingBreakdown, proposalRide, pricingDetails, isUberProposal);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        pricingBreakdownView.measure(widthSpec, heightSpec);
        int pricingBreakdownHeight = pricingBreakdownView.getMeasuredHeight();
        int peekHeight = pricingBreakdownHeight + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);

        schedulerButtonVisibility = flowTrackingHeaderContainer.getVisibility();
        flowTrackingHeaderContainer.setVisibility(GONE);

        // The 200 ms auto transition animates the visibility changes made below, but not the
        // breakdown's own list.
        TransitionSet transitionSet = new AutoTransition();
        transitionSet.excludeTarget(R.id.rvPriceBreakdown, true);
        transitionSet.setDuration(200);
        TransitionManager.beginDelayedTransition(this, transitionSet);

        setSchedulerButtonVisible(false);
        profilePaymentView.setVisibility(View.GONE);
        proposalsRecyclerView.setVisibility(View.GONE);
        scrollIndicator.setVisibility(View.GONE);
        scrollIndicatorBackground.setVisibility(View.GONE);
        pricingBreakdownView.setVisibility(View.VISIBLE);

        // Set after the visibility changes so the sheet settles at the breakdown's height once the
        // list is gone.
        bottomSheetBehavior.setPeekHeight(peekHeight);
    }

    /**
     * Undoes showPricingBreakdown. Only a user choice (chosen true) animates, while
     * resetInitialState passes false for an instant change. The scroll indicator is reapplied with
     * the same item-count rule as initProposalsView.
     */
    public void hidePricingBreakdown(boolean chosen) {
        LOG.debug("Proposal Drawer: CHECK_PRICING_VIEW, hidePricingBreakdown");
        bottomSheetBehavior.setLocked(false);

        if (chosen) {
            TransitionSet transitionSet = new AutoTransition();
            transitionSet.excludeTarget(R.id.rvPriceBreakdown, true);
            transitionSet.setDuration(200);
            TransitionManager.beginDelayedTransition(this, transitionSet);
        }

        pricingBreakdownView.setVisibility(View.GONE);

        if (proposalsAdapter != null) {
            boolean itemsBigger = proposalsAdapter.getItemCount() > getMinItemsToShow();
            scrollIndicator.setVisibility(itemsBigger ? View.VISIBLE : View.GONE);
            scrollIndicatorBackground.setVisibility(itemsBigger ? View.VISIBLE : View.GONE);
        }
        proposalsRecyclerView.setVisibility(View.VISIBLE);

        setSchedulerButtonVisible(canShowSchedulerButton());
        profilePaymentView.setVisibility(isProposalsOrErrorType() ? View.VISIBLE : View.GONE);
        updatePrescheduleVisibility();

        int peekHeight = getBottomSheetViewPeekHeight();
        if (peekHeight != 0) {
            // The saved header visibility is restored before measuring, so
            // getFlowTrackingHeaderHeight counts the header only if it was visible before the
            // breakdown opened.
            flowTrackingHeaderContainer.setVisibility(schedulerButtonVisibility);
            bottomSheetBehavior.setPeekHeight(getFlowTrackingHeaderHeight() + peekHeight);
        }

        // Re-enables taps on the proposal items once the list is back.
        setProposalsClickable(true);
    }

    /**
     * Shows the profile/scheduling row only when the scheduler panel itself is not visible and
     * either the UI variant shows the profile for PROPOSALS or ERROR, or the scheduler button is
     * visible.
     */
    private void updatePrescheduleVisibility() {
        prescheduleContainer.setVisibility(prescheduleView.getVisibility() != View.VISIBLE
                && (isProposalsOrErrorType() || showSchedulerButtonContainer.getVisibility() == View.VISIBLE)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Restarts the marker loader each time by setting the background again. The cast requires
     * marker_loader to be an animation drawable.
     */
    public void showProgressLayout() {
        LOG.debug("Proposal Drawer: showProgressLayout()");

        progressLayout.setVisibility(View.VISIBLE);
        loaderMarkerView.setBackgroundResource(R.drawable.marker_loader);
        loaderAnimation = (AnimationDrawable) loaderMarkerView.getBackground();
        loaderAnimation.start();
    }

    public void hideProgressLayout() {
        LOG.debug("Proposal Drawer: hideProgressLayout()");

        progressLayout.setVisibility(View.GONE);
        // Guards a hide that comes before any show, when no animation has been created yet.
        if (loaderAnimation != null) {
            loaderAnimation.stop();
        }
    }

    public ViewType getStableViewType() {
        return stableViewType;
    }
    public void refreshProfile() {
        ProfileUtils.refreshProfilePaymentView(getContext(), profilePaymentView);
    }

    /**
     * Places the zoom button just above the sheet. Example: a sheet of 900 px and a zoom
     * bottom-margin dimen of 24 px give a bottom margin of 876 px. The cast assumes the button
     * sits in a RelativeLayout.
     */
    public void updateZoomButtonMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zoomButton.getLayoutParams();
        int calculatedBottomHeight = calculateBottomViewHeight(true)
                - getResources().getDimensionPixelOffset(R.dimen.proposal_zoom_btn_bottom_margin);
        layoutParams.setMargins(0, 0, 0, calculatedBottomHeight);
        zoomButton.setLayoutParams(layoutParams);
        zoomButton.requestLayout();
    }

    /**
     * Marks the indicator background as selected only when the centred item is at position 0. The
     * shared-taxi drawable is used when that item's ride supplier is SHARED_TAXI.
     */
    public void updateScrollIndicatorForPosition(int newCenteredProposalPosition) {
        ProposalItem centeredProposal = proposalsAdapter != null
                ? proposalsAdapter.getItem(newCenteredProposalPosition)
                : null;
        if (centeredProposal != null) {
            boolean isTopProposal = newCenteredProposalPosition == 0;
            scrollIndicatorBackground.setSelected(isTopProposal);
            ProposalRide proposal = centeredProposal.getRide();
            if (proposal != null) {
                scrollIndicatorBackground.setBackgroundResource(proposal.getRideSupplier() == RideSupplier.SHARED_TAXI
                        ? R.drawable.proposal_top_circle_st
                        : R.drawable.proposal_top_circle);
            }
        }
    }

    /**
     * The scheduler button needs prescheduling to be allowed, and on-demand booking not blocked
     * unless timeslots offer both immediate and scheduled types, and the target panel to be
     * PROPOSALS or ERROR.
     */
    private boolean canShowSchedulerButton() {
        return featureToggleRepository.allowPreschedulingRides()
                && (!featureToggleRepository.shouldBlockOnDemandBooking() || PreschedulingTimeslotsRepository.getInstance().containsBothImmediateAndScheduleBookingTypes())
                && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    /**
     * The profile/payment row appears only under the UI variant and only for the proposals or
     * error panels.
     */
    private boolean isProposalsOrErrorType() {
        return AppThemeManager.UiVariant.isEnabled() && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    /**
     * Example: 6 proposals with a minimum of 4 and items of 200 px give 800. A radius of 16 and
     * top margin of 8 bring it to 824, and the bottom button margin is added when the UI variant
     * is off. Without an adapter only the extras remain.
     */
    private int getBottomSheetViewPeekHeight() {
        int height = 0;
        if (proposalsAdapter != null) {
            // Calculate roughly what should be the peek height based on number of proposals to show
            height = proposalsAdapter.getItemCount() > getMinItemsToShow()
                    ? getItemHeight() * getMinItemsToShow()
                    : getItemHeight() * proposalsAdapter.getItemCount();
        }

        // add extra height for the sheet's top radius and margin
        height = height + getExtraHeightForBottomSheet();
        // add the bottom button margin unless the UI variant is enabled
        return height + (AppThemeManager.UiVariant.isEnabled()
                ? 0
                : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));
    }

    public boolean isScrollIndicatorVisible() {
        return scrollIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the flag directly, so the COLLAPSED callback finds no change and does not rerun
     * applyExpandedState.
     */
    public void collapseBottomSheet() {
        LOG.debug("Proposal Drawer: collapseBottomSheet");
        bottomSheetExpanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * The tracking header is shown when the tracker asks for a reinit that the header supports, or
     * for a colour update. A reinit takes priority over a colour update. The title falls back to
     * the PROPOSALS step title, and the back arrow posts FlowBackEvent(true).
     */
    public void showProposals() {
        LOG.debug("Proposal Drawer: showProposals");
        proposalsRecyclerView.setVisibility(View.VISIBLE);

        String tagContent = BookingFlowTrackingStep.PROPOSALS.name();
        boolean shouldReinitTracker = BookingFlowTracker.getInstance().shouldReinit(tagContent);
        boolean shouldUpdateTrackerColors = BookingFlowTracker.getInstance().shouldUpdateColors(tagContent);
        boolean trackingViewText = shouldReinitTracker && flowTrackingHeaderView.canReinit();

        boolean shouldShowHeader = trackingViewText || shouldUpdateTrackerColors;
        if (shouldShowHeader) {
            if (trackingViewText) {
                flowTrackingHeaderView.reinit(tagContent);
            } else {
                flowTrackingHeaderView.updateColors();
            }
            String proposalsTitle = TextUtils.isEmpty(getProposalsHeaderText())
                    ? getContext().getString(BookingFlowTrackingStep.PROPOSALS.getTitleId())
                    : getProposalsHeaderText();
            flowTrackingHeaderView.setTitleText(proposalsTitle);
            flowTrackingHeaderView.initBackButton(v -> ViaRiderApplication.getInstance().getEventBus().post(new FlowBackEvent(true)),
                    tagContent, false);

            // The header is made visible before its height is measured, so the new peek includes
            // it.
            if (getBottomSheetViewPeekHeight() != 0) {
                flowTrackingHeaderContainer.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setPeekHeight(getFlowTrackingHeaderHeight() + getBottomSheetViewPeekHeight());
            }
        }
        // Repeats the visibility decision so the header is hidden when neither a reinit nor a
        // colour update applies.
        flowTrackingHeaderContainer.setVisibility(shouldShowHeader ? View.VISIBLE : View.GONE);
    }

    public void setProposalsClickable(boolean isClickable) {
        if (proposalsAdapter != null)
            proposalsAdapter.setItemsClickable(isClickable);
    }

    /**
     * The argument must not be null, because its message is read right after it is stored.
     */
    public void showProposalError(APIError apiError) {
        LOG.debug("Proposal Drawer: showProposalError : " + apiError);

        this.apiError = Optional.ofNullable(apiError);
        errorTextView.setText(apiError.getMessage());
    }

    /**
     * Must follow initViews, since every target view comes from there. Calling it again replaces
     * the sheet callback and click listeners but adds a second scroll listener.
     */
    public void setupListeners() {
        scrollIndicator.setOnClickListener(scrollArrowClickListener);
        proposalsRecyclerView.addOnScrollListener(recyclerScrollListener);
        zoomButton.setOnClickListener(zoomClickListener);
        pricingBreakdownView.setGoToProposalsButtonClickListener(goToProposalsClickListener);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * The screen-reader shortcut row is focusable and clickable only while the screen reader is
     * on. With an empty description it is removed from accessibility and loses its click handler.
     * Otherwise it takes focus, announces itself and acts as a button that selects the first
     * proposal.
     */
    public void setupFirstProposalAccessibility(String proposalList, int proposalId) {
        boolean voiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();

        selectFirstProposalView.setFocusable(voiceOverEnabled);
        selectFirstProposalView.setFocusableInTouchMode(voiceOverEnabled);
        selectFirstProposalView.setClickable(voiceOverEnabled);

        if (voiceOverEnabled) {
            selectFirstProposalView.setContentDescription(proposalList);
            boolean noProposalFound = TextUtils.isEmpty(proposalList);

            if (noProposalFound) {
                selectFirstProposalView.setOnClickListener(null);
                selectFirstProposalView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                selectFirstProposalView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                selectFirstProposalView.setOnClickListener(selectFirstProposalClickListener);
                selectFirstProposalView.requestFocus();
                selectFirstProposalView.requestFocusFromTouch();
                selectFirstProposalView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(getContext().getString(proposalId),
                        selectFirstProposalView);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_layout;
    }

    /**
     * Finds and configures every child view. featureToggleRepository must exist before
     * canShowSchedulerButton runs, and contentWidth and screenHeight are derived from the display
     * size minus twice the side padding before anything is measured.
     */
    @Override
    protected void initViews() {
        super.initViews();
        featureToggleRepository = new FeatureToggleRepository(getContext());

        animationContainer = (RelativeLayout) findViewById(R.id.rlAnimationContainer);
        applyRoundedOutline(animationContainer, RoundedArea.TOP);
        errorTextView = (CustomTextView) findViewById(R.id.tvProposalError);
        errorContainer = findViewById(R.id.llProposalErrorContainer);
        applyRoundedOutline(errorContainer, RoundedArea.TOP);
        proposalProgressContainer = findViewById(R.id.flProposalProgressContainer);
        proposalProgressContainer.setVisibility(View.VISIBLE);
        profilePaymentView = (ProposalProfilePaymentView) findViewById(R.id.proposalProfilePaymentView);
        // Uses the constructor's default viewType at this point, so the profile row starts hidden.
        profilePaymentView.setVisibility(isProposalsOrErrorType() ? View.VISIBLE : View.GONE);
        prescheduleContainer = findViewById(R.id.rlProfilePreschedulingContainer);
        schedulerProgressView = findViewById(R.id.rlSchedulerBtnProgress);
        schedulerSpinnerImage = (ImageView) findViewById(R.id.ivSchedulerSpinner);

        showSchedulerButtonContainer = findViewById(R.id.rlShowSchedulerBtn);
        setSchedulerButtonVisible(canShowSchedulerButton());

        nextButton = (CustomButton) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(v -> onNextButtonClick(v));

        prescheduleView = (ProposalPreschedulingView) findViewById(R.id.pvProposalPreschedulingView);
        prescheduleView.setScheduleFlipperListener(this);
        prescheduleView.setOnViewHeightChangeObserver(v -> onPrescheduleHeightChanged(v));
        prescheduleView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void onTabTimeslotsChanged(String timeslotMethod, PrescheduledTimeslotsResponse timeslotsResponse) {
                setScheduleButtonText(timeslotsResponse.getPrescheduledSelectionButtonText());
                setSelectedTimeslotMethod(timeslotMethod);
            }

            @Override
            public void onTabColorChanged(int colorRes) {
                scheduleButton.setBackgroundResource(colorRes);
            }
        });
        applyRoundedOutline(prescheduleView, RoundedArea.TOP);
        scheduleButton = (CustomButton) findViewById(R.id.setScheduleButton);
        bottomView = findViewById(R.id.llBottomView);

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        contentWidth = size.x - getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2;
        screenHeight = size.y;

        selectFirstProposalView = findViewById(R.id.llSelectFirstProposal);

        applyRoundedOutline(findViewById(R.id.llProposals), RoundedArea.TOP);
        pricingBreakdownView = (PricingBreakdownView) findViewById(R.id.pricingBreakdownView);

        confirmProposalButton = findViewById(R.id.confirm_proposal_button);
        progressLayout = findViewById(R.id.progress_layout_proposal);
        loaderMarkerView = findViewById(R.id.mapMarkerLoaderProposal);
        flowTrackingHeaderContainer = findViewById(R.id.llProposalsHeader);
        flowTrackingHeaderView = flowTrackingHeaderContainer.findViewById(R.id.flowTrackingHeader);

        proposalsRecyclerView = (RecyclerView) findViewById(R.id.rvNewProposals);
        proposalsLayoutManager = new LinearLayoutManager(getContext());
        proposalsRecyclerView.setLayoutManager(proposalsLayoutManager);
        // Item animations are turned off while the screen reader is active.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            proposalsRecyclerView.setItemAnimator(null);
        }
        scrollIndicator = findViewById(R.id.rvScrollIndicator);
        scrollIndicatorBackground = findViewById(R.id.rvScrollIndicatorBG);
        scrollIndicatorIcon = (ImageView) findViewById(R.id.ivIndicator);
        zoomButton = (ProposalZoomButton) findViewById(R.id.btnProposalZoom);
        bottomSheetContainer = (RelativeLayout) findViewById(R.id.bottom_sheet);
        // The cast requires the bottom_sheet view to declare a UserLockBottomSheetBehavior, which
        // provides setLocked for the pricing breakdown.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetContainer);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // The bottom padding leaves room for the bottom button margin only when the UI variant is
        // off, matching getBottomSheetViewPeekHeight.
        proposalsRecyclerView.setPadding(0,0,0,
                AppThemeManager.UiVariant.isEnabled()
                        ? 0
                        : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));
        spinnerView = (ProposalSpinnerView) findViewById(R.id.proposalSpinner);
        proposalsLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Runs after every view it reads has been found.
        updatePrescheduleVisibility();
        initBookingDetailsView();
        initExtraPassengersView();
    }

    /**
     * Clipping to the outline makes the rounded top corners cut off child content as well as the
     * background.
     */
    private void applyRoundedOutline(@NonNull View view, @NonNull RoundedArea roundedArea) {
        view.setOutlineProvider(new ProposalsViewOutlineProvider(roundedArea));
        view.setClipToOutline(true);
    }

    /**
     * Starts a delayed transition on the container, so visibility changes made afterwards in the
     * same frame are what it animates. The outgoing view slides down and fades over 600 ms while
     * the incoming view slides up after 40 ms, all in parallel and linear. The spinner is reset
     * first.
     */
    private void animateViewSwitch(@NonNull View viewToHide, @NonNull View viewToShow,
                                   @Nullable ActionCallback<Boolean> onAnimationFinished,
                                   @NonNull final ViewType targetType) {
        spinnerView.reset();

        TransitionSet transitionSet = new TransitionSet()
                .addTransition(createSlideTransition(viewToHide))
                .addTransition(createFadeTransition(viewToHide))
                .addTransition(createDelayedSlide(viewToShow))
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setInterpolator(new LinearInterpolator())
                .addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        onTransitionFinished(onAnimationFinished, targetType);
                    }

                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        onTransitionFinished(onAnimationFinished, targetType);
                    }
                });
        TransitionManager.beginDelayedTransition(animationContainer, transitionSet);
    }

    private Fade createFadeTransition(@NonNull View viewToHide) {
        final int disappearDuration = 600;
        Fade fade = new Fade(Fade.OUT);
        fade.addTarget(viewToHide).setDuration(disappearDuration);
        return fade;
    }

    private Slide createSlideTransition(@NonNull View viewToHide) {
        final int disappearDuration = 600;
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.addTarget(viewToHide).setDuration(disappearDuration);
        return slide;
    }

    /**
     * Slides the incoming view up from the bottom over 600 ms, starting 40 ms after the outgoing
     * animations.
     */
    public Slide createDelayedSlide(@NonNull View viewToShow) {
        final int showDuration = 600;
        final int showStartDelay = 40;
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(showDuration)
                .setStartDelay(showStartDelay)
                .addTarget(viewToShow);
        return slide;
    }

    /**
     * Plain switch with no pending flipper, no dropoff location and no destination toast.
     */
    public void updateView(ViewType newViewType) {
        updateViewWithFlags(newViewType, false, false, false);
    }

    /**
     * Colours the indicator from the first visible item. It is selected only when that item
     * reports isTopProposal, and uses the shared-taxi drawable for SHARED_TAXI rides.
     */
    public void updateScrollIndicator() {
        ProposalItem leftProposal = proposalsAdapter != null
                ? proposalsAdapter.getItem(proposalsLayoutManager.findFirstVisibleItemPosition())
                : null;
        boolean isTopProposal = leftProposal != null && leftProposal.isTopProposal();
        scrollIndicatorBackground.setSelected(isTopProposal);
        if (leftProposal != null) {
            ProposalRide proposal = leftProposal.getRide();
            if (proposal != null) {
                scrollIndicatorBackground.setBackgroundResource(proposal.getRideSupplier() == RideSupplier.SHARED_TAXI
                        ? R.drawable.proposal_top_circle_st
                        : R.drawable.proposal_top_circle);
            }
        }
    }

    /**
     * Sheet height per panel: the panel's measured height plus the bottom buttons and the view
     * padding. For PROPOSALS the peek, including the header, replaces the panel. Example: 824 + 0
     * + 150 + 16 - 8 = 982 when items overflow. Otherwise 24 (radius plus margin) is subtracted
     * instead of 8.
     */
    private int calculateBottomViewHeight(boolean isDefaultMode) {
        if (viewType != null) {
            LOG.debug("roposal Drawer: calculateBottomViewHeight, isDefault = " + isDefaultMode + "; ViewType = " + viewType);
            switch (viewType) {
                case SPINNER:
                    bottomHeight = getSpinnerViewHeight() + getBottomButtonViewHeight()
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;

                case PROPOSALS:
                    LOG.debug("CHECK_NEW_PROPOSAL, defaultMode = " + isDefaultMode);
                    int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight() + getFlowTrackingHeaderHeight();
                    boolean greaterThanMinItemsToShow = proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow();
                    int bottomButtonViewHeight = getBottomButtonViewHeight();
                    bottomHeight = bottomSheetViewPeekHeight
                            + bottomButtonViewHeight
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings)
                            - (greaterThanMinItemsToShow ?
                            getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin)
                            : getExtraHeightForBottomSheet());
                    LOG.debug(String.format("calculateBottomViewHeight bottomSheetViewPeekHeight %s, greaterThanMinItemsToShow %s, bottomButtonViewHeight %s, mBottomHeight %s",
                            bottomSheetViewPeekHeight,
                            greaterThanMinItemsToShow,
                            bottomButtonViewHeight,
                            bottomHeight));
                    break;

                case SCHEDULER:
                    bottomHeight = getSchedulerViewHeight() + getBottomButtonViewHeight()
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;

                case ERROR:
                    bottomHeight = getErrorContainerViewHeight() + getBottomButtonViewHeight()
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;

                case DETAILS:
                    bottomHeight = getBookingDetailsViewHeight() + getBottomButtonViewHeight()
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;

                case PASSENGERS:
                    bottomHeight = getExtraPassengersViewHeight() + getBottomButtonViewHeight()
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
            }
        }
        return bottomHeight;
    }

    /**
     * Height changes move the zoom button and post a layout event, and the panel decides when the
     * next button is enabled.
     */
    private void initExtraPassengersView() {
        extraPassengersView = (ExtraPassengersView) findViewById(R.id.extraPassengersView);
        extraPassengersView.setOnViewHeightChangeObserver(v -> onExtraPassengersHeightChanged(v));
        extraPassengersView.setEnableNextButtonObserver(b -> setNextButtonEnabled(b));
    }

    private void initBookingDetailsView() {
        bookingDetailsView = (BookingDetailsView) findViewById(R.id.bookingDetailsView);
        bookingDetailsView.setOnViewHeightChangeObserver(v -> onBookingDetailsHeightChanged(v));
        bookingDetailsView.setEnableNextButtonObserver(b -> setNextButtonEnabled(b));
    }

    /**
     * Called by the details and passengers panels to enable the next button, using the same 0.2
     * disabled alpha as the confirm button.
     */
    private void setNextButtonEnabled(Boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
        nextButton.setAlpha(isEnabled ? RiderConsts.ENABLED_ALPHA : 0.2f);
    }

    private int getSpinnerViewHeight() {
        return measureViewHeight(spinnerView);
    }

    private int getSchedulerViewHeight() {
        return measureViewHeight(prescheduleView);
    }

    private int getErrorContainerViewHeight() {
        return measureViewHeight(errorContainer);
    }

    public int getBookingDetailsViewHeight() {
        return measureViewHeight(bookingDetailsView);
    }

    public int getExtraPassengersViewHeight() {
        return measureViewHeight(extraPassengersView);
    }

    private int getBottomButtonViewHeight() {
        return measureViewHeight(bottomView);
    }

    /**
     * Room for the sheet's rounded top corner and the list's top margin, used in both the peek and
     * the height calculations.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) +
                getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    /**
     * Measures with an exact content width and at most the screen height. This sets the view's
     * measured size until the next layout pass, including for views already attached.
     */
    private int measureViewHeight(View view) {
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Chooses the outgoing view from the current viewType. A type without a case falls back to the
     * error container.
     */
    private View getViewToHide() {
        switch (viewType) {
            case SPINNER:
                return spinnerView;
            case PROPOSALS:
                return proposalsLayout;
            case SCHEDULER:
                return prescheduleView;
            case ERROR:
                return errorContainer;
            case DETAILS:
                return bookingDetailsView;
            case PASSENGERS:
                return extraPassengersView;
            default:
                return errorContainer;
        }
    }

    /**
     * An empty tab text falls back to the scheduler header string.
     */
    private void setScheduleButtonText(String tabText) {
        tabText = TextUtils.isEmpty(tabText) ? getContext().getString(R.string.scheduler_header) : tabText;
        scheduleButton.setText(tabText);
    }

    private final OnClickListener selectFirstProposalClickListener = view -> ViaRiderApplication.getInstance().getEventBus().post(new SelectFirstProposalEvent());

    /**
     * Toggles the sheet between expanded and collapsed and logs an analytics event whose type is
     * the action taken, not the state reached.
     */
    private final OnClickListener scrollArrowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isExpanded = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
            bottomSheetBehavior.setState(isExpanded ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);

            HashMap<String, String> params = new HashMap<>();
            params.put("type", isExpanded ? "collapse" : "expand");
            AnalyticsLogger.logCustomProperty("proposal_scroll_arrow_click", MParticle.EventType.Transaction, params);
        }
    };

    /**
     * Keeps the indicator colour matched to the first visible item while the list scrolls.
     */
    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateScrollIndicator();
        }
    };

    private void onZoomButtonClick(View view) {
        toggleZoomType(true);
    }

    private void onGoToProposalsClick(View v) {
        hidePricingBreakdown(true);
    }

    /**
     * Flips between origin-pickup and origin-destination zoom only while the spinner or the list
     * is shown. The ZoomChangeEvent is posted every time, with the unchanged type in other panels.
     */
    public void toggleZoomType(boolean shouldCenterMap) {
        if (isSpinnerShown() || isProposalsShown()) {
            switch (zoomButton.getZoomType()) {
                case ORIGIN_PICKUP:
                    zoomButton.setZoomType(ProposalZoomType.ORIGIN_DESTINATION);
                    break;
                case ORIGIN_DESTINATION:
                    zoomButton.setZoomType(ProposalZoomType.ORIGIN_PICKUP);
                    break;
            }
        }

        ViaRiderApplication.getInstance().getEventBus().post(new ZoomChangeEvent(zoomButton.getZoomType(), shouldCenterMap));
    }

    /**
     * Hides the keyboard first. The passengers panel gets its own onNextClicked before the general
     * NextButtonClickedEvent is posted.
     */
    private void onNextButtonClick(View v) {
        KeyboardUtils.hideKeyboard(getContext(), nextButton);
        if (isPassengersShown()) {
            extraPassengersView.onNextClicked();
        }

        ViaRiderApplication.getInstance().getEventBus().post(new NextButtonClickedEvent());
    }

    /**
     * Each of the three panels that can change height runs the same steps: reposition the zoom
     * button, then notify listeners that the layout changed.
     */
    private void onPrescheduleHeightChanged(Void result) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new ProposalLayoutChangedEvent());
    }

    private void onBookingDetailsHeightChanged(Void result) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new ProposalLayoutChangedEvent());
    }

    private void onExtraPassengersHeightChanged(Void result) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new ProposalLayoutChangedEvent());
    }

    public void setOpenSchedulerClickListener(@Nullable OnClickListener onClickListener) {
        showSchedulerButtonContainer.setOnClickListener(onClickListener);
    }

    public void setConfirmScheduleClickListener(@Nullable OnClickListener onClickListener) {
        scheduleButton.setOnClickListener(onClickListener);
    }

    public boolean hasTimeslotMethod(String timeslotTabTypeGroup) {
        return prescheduleView.hasTimeslotMethod(timeslotTabTypeGroup);
    }

    public void setRecyclerViewClickable(boolean clickable) {
        proposalsRecyclerView.setClickable(clickable);
    }

    public void setSelectedTimeslotMethod(String selectedTimeslotMethod) {
        this.selectedTimeslotMethod = selectedTimeslotMethod;
    }

    public void setProposalsHeaderText(String proposalsHeaderText) {
        this.proposalsHeaderText = proposalsHeaderText;
    }

    // Switches to the scheduler only if timeslots are available and the flow was not cancelled meanwhile
    private void onTimeslotsResult(RideSchedule initialRideSchedule, String selectedTab, ActionCallback<Boolean> callback, Boolean value) {
        // Example: cancelPrescheduleFlow then a true result gives false, and the scheduler stays
        // closed. The flag is cleared so the next setupPrescheduling starts fresh.
        value = !prescheduleCancelled && value;
        prescheduleCancelled = false;

        if (Boolean.TRUE.equals(value)) {
            LOG.debug("updateTimeslots SCHEDULER");
            updateView(ViewType.SCHEDULER);
            // Timeslots are loaded only after the switch to the scheduler has been started.
            updateTimeslots(initialRideSchedule, selectedTab, PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods());
        }
        // The callback runs for every result, with false on failure or cancellation.
        callback.call(value);
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    public BookingDetailsView getBookingDetailsView() {
        return bookingDetailsView;
    }

    public ExtraPassengersView getExtraPassengersView() {
        return extraPassengersView;
    }

    public void setAdditionalPadding(int additionalPadding) {
        this.additionalPadding = additionalPadding;
    }

    /**
     * Returns the drawer to a blank collapsed state: all panels hidden, pricing breakdown closed
     * without animation, zoom reset to origin-destination, adapter and error dropped.
     * hidePricingBreakdown runs while the old adapter is still set, so its peek uses the old
     * items. viewType is left unchanged.
     */
    public void resetInitialState() {
        LOG.debug("Proposal Drawer: resetInitialState()");

        setSchedulerProgressVisible(false);
        prescheduleView.resetState();
        hideSpinnerView();
        proposalsLayout.setVisibility(View.GONE);
        prescheduleView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        collapseBottomSheet();
        hidePricingBreakdown(false);
        setCurrentZoomType(ProposalZoomType.ORIGIN_DESTINATION);
        spinnerView.reset();
        proposalsAdapter = null;
        apiError = Optional.empty();
    }

    public void setPrescheduleTime(long initialSelectedTime) {
        prescheduleView.setInitialSelectedTime(initialSelectedTime);
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics) {
        prescheduleView.setTimetableAnalytics(timetableAnalytics);
    }

    public ProposalPreschedulingView getProposalPreschedulingView() {
        return prescheduleView;
    }

    /**
     * Only logs the section change.
     */
    @Override
    public void onSectionChanged(int position) {
        LOG.debug("Proposal Drawer: onSectionClicked : " + position);
    }

    public int getSchedulerFlipperDisplayedChild() {
        return prescheduleView.getDisplayedSection();
    }

    public void resetPrescheduling() {
        prescheduleView.resetPrescheduling();
    }

    /**
     * Each constant matches one panel in getViewToHide and one height rule in
     * calculateBottomViewHeight.
     */
    public enum ViewType {
        SPINNER,
        PROPOSALS,
        SCHEDULER,
        ERROR,
        DETAILS,
        PASSENGERS
    }
}

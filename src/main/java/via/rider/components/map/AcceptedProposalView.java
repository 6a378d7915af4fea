/*
 * Drives the panel shown once a ride proposal is accepted: a top view, plus a bottom sheet holding
 * a driver scene, a flipper between ride info and driver state, cancel and board buttons, and a QR
 * scan or manual-entry popup. onViewInflated looks up the children, enters the vertical scene and
 * then calls setupBottomSheet, which every method using bottomSheetBehavior depends on. Peek
 * height and reported dimensions come from measuring children against the screen, so visibility
 * changes are followed by updatePeekHeightDefault. Showing the scan popup moves to the horizontal
 * scene and hiding it returns to the vertical one, posting ScanPopupVisibilityEvent each time.
 * Driver-related setters write only to whichever DriverInfoView currentDriverInfo points at.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;
import java.util.List;

import bubble.dan.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.components.CallDriverView;
import via.rider.components.CustomButton;
import via.rider.components.DriverInfoView;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.QrEnterManuallyView;
import via.rider.components.QrScanCallbacks;
import via.rider.components.QrScanView;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.scenes.DriverScenes;
import via.rider.eventbus.event.ScanPopupVisibilityEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.BottomSheetStateListener;
import via.rider.interfaces.listeners.QrValidationListener;
import via.rider.managers.AppThemeManager;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.smvvm.dimensions.DimensionModel;

/**
 * Implements DimensionsProvider so that getDimensions can report the heights covered by the top
 * view and the bottom sheet, both measured on demand.
 */
public class AcceptedProposalView extends BaseProposalView implements DimensionsProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(AcceptedProposalView.class);

    /**
     * Null until setRideSupplier is called; getVanIconResId falls back to the default van icon for
     * null, and setCallDriverBtnVisibility picks its talkback text by comparing against
     * SHARED_TAXI.
     */
    private RideSupplier rideSupplier;

    /**
     * Set in setupBottomSheet by casting BottomSheetBehavior.from, so the layout must attach a
     * UserLockBottomSheetBehavior to the sheet, or the cast throws ClassCastException.
     */
    private UserLockBottomSheetBehavior bottomSheetBehavior;

    /**
     * Optional external observer; notifyBottomSheetStateListener forwards every reported state to
     * it when it is not null.
     */
    private BottomSheetStateListener bottomSheetStateListener;

    private FrameLayout driverSceneLayout;
    /**
     * resetDriverScene puts rideInfoContainer at index 0 and driverStateContainer at index 1, and
     * isVanInfoSecondPage relies on that order.
     */
    private ViewFlipper vanInfoFlipper;

    private View dividerView;
    /**
     * horizontalDividerView is only used by the horizontal layout and is set to GONE whenever
     * updateDriverInfoLayout chooses the vertical one.
     */
    private View horizontalDividerView;

    /** Vertical, Horizontal scenes */
    private DriverScenes.HorizontalScene horizontalScene;
    private DriverScenes.VerticalScene verticalScene;

    /** Two variants of driver info (one for horizontal and one for vertical) */
    private DriverInfoView verticalDriverInfo;
    private DriverInfoView horizontalDriverInfo;
    /**
     * Starts as verticalDriverInfo and is switched by updateDriverInfoLayout. Name, image,
     * call-button and click-listener setters touch only this variant, so values set before a
     * switch stay on the other one.
     */
    private DriverInfoView currentDriverInfo;

    /** Driver state (also flipped in {@link #vanInfoFlipper}) */
    private View driverStateContainer;
    private TextView driverStateTitle;
    private TextView driverStateSubTitle;
    private ImageView reassigningPinView;
    /**
     * Played by showDriverState and cancelled by showRideInfo when the flipper returns to ride
     * info.
     */
    private LottieAnimationView reassigningAnimationView;

    private AcceptedProposalTopView topView;

    private LinearLayout bottomSheetLayout;
    private AppCompatImageButton bottomSheetStateArrow;
    private View bottomSheetStateButton;
    private View rideInfoContainer;
    private View cancelRideContainer;
    private View boardingPassView;
    private FrameLayout scanLayout;
    private InterModalTopView interModalTopView;

    private ViewFlipper qrFlipper;
    /**
     * Slides in from below in showScanPopup; hideScanPopup and hideScanView move it back down and
     * fade it to the invisible alpha.
     */
    private QrScanView qrScanView;
    private QrEnterManuallyView qrEnterManuallyView;

    private CustomButton cancelRideButton;
    private CustomButton boardRideButton;

    /**
     * Makes updateCallDriverState run the show animation only once per wait-for-ride period; a
     * call with wfr false clears it again.
     */
    private boolean driverInfoShown = false;

    /**
     * Read only when the runnable posted by setupBottomSheet runs, so setInitialBottomSheetState
     * affects the first lock only if it is called before that runnable executes.
     */
    private int initialBottomSheetState = BottomSheetBehavior.STATE_EXPANDED;

    /** Default bottom sheet callback; also hides the scan popup when the sheet gets collapsed. */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            logger.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            logger.debug("WFR_BottomSheet: new state = " + newState);
            // The arrow drawable and talkback text follow every reported state, including drags
            // made by the user.
            setBottomSheetArrowState(newState);
            notifyBottomSheetStateListener(newState);
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                setShowScanPopup(false);
            }
        }
    };

    public AcceptedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds end margin to the driver image.
     */
    private void applyDriverImageMargin(ImageView driverImageView) {
        // The cast requires the driver image to sit directly inside a ConstraintLayout, or it
        // throws ClassCastException.
        ConstraintLayout.LayoutParams layoutParams =(ConstraintLayout.LayoutParams) driverImageView.getLayoutParams();
        layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin));
        driverImageView.setLayoutParams(layoutParams);
    }

    /**
     * Animates driver info.
     *
     * @param show          the flag that shows whether the animation is done to show to hide the driver info.
     * @param driverImage   An ImageView that will be translated.
     * @param callDriverButton the button to call driver.
     */
    private void animateDriverInfo(final boolean show, final ImageView driverImage, final CallDriverView callDriverButton) {
        // Phase one (no-show state, background, description and divider colours) runs for 300 ms.
        // When show is true a second phase follows: it fades the call button out, shifts the
        // driver image by the margin width and moves the call-driver control. That phase runs 300
        // ms after a further 300 ms delay, so it spans roughly 600 to 900 ms. When show is false
        // only phase one plays.
        final AnimatorSet noShowAnimation = topView.getNoShowAnimator(show);

        // Translation animation for driver image
        final float driverImageInitialX = driverImage.getX();
        final ObjectAnimator driverImageAnimator =  ObjectAnimator.ofFloat(driverImage, "translationX",
                driverImageInitialX, driverImageInitialX + getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin));

        final ValueAnimator translationValueAnimator = topView.getCallDriverTranslationAnimator();

        final ValueAnimator valueAnimator = topView.getBackgroundColorAnimator();
        final ValueAnimator descriptionAnimator= topView.getDescriptionColorAnimator();
        final ValueAnimator dividerColorAnimator= topView.getDividerColorAnimator();

        // This fade leaves the call button at the invisible alpha; setCallDriverBtnVisibility
        // restores full alpha the next time it is called.
        final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(callDriverButton,"alpha",
                RiderConsts.ALPHA_VISIBLE.floatValue(), RiderConsts.ALPHA_INVISIBLE.floatValue());

        final AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(noShowAnimation, valueAnimator,descriptionAnimator,dividerColorAnimator);
        set1.setDuration(300);

        final AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(alphaAnimation, driverImageAnimator, translationValueAnimator);
        // In a sequential set this delay is added after set1 finishes, leaving a 300 ms pause
        // between the two phases.
        set2.setStartDelay(300);
        set2.setDuration(300);

        final AnimatorSet completeAnimation = new AnimatorSet();

        if ( show ) {
            completeAnimation.playSequentially(set1, set2);
        } else {
            completeAnimation.play(set1);
        }

        // Android also delivers onAnimationEnd after onAnimationCancel, so on cancel the restore
        // runs twice. Both steps set fixed values, so repeating them leaves the same result.
        completeAnimation.addListener(new AnimatorListenerAdapter() { // at the end -> turn off animation and defaults state.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                driverImage.setX(driverImageInitialX);
                // setNoShowState also clears translationX and the end margin, so the view ends in
                // the same layout whether the animation completed or was cancelled.
                setNoShowState(show);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                driverImage.setX(driverImageInitialX);
                setNoShowState(show);
            }
        });
        completeAnimation.start();
    }

    /**
     * Passing -1 tells switchFlipperChild to keep the flipper's current background colour.
     */
    private void showFlipperChild(ViewFlipper flipper, View requiredChild) {
        switchFlipperChild(flipper, requiredChild, -1);
    }

    /**
     * Shows the popup in two stages. It first posts the visibility event and transitions to the
     * horizontal scene. When that transition ends it reveals the flipper, selects the scan page
     * and slides the scan view to translation 0 at full alpha over 300 ms. Camera and scanning are
     * both left off here; setQrScanRunning toggles scanning separately.
     */
    private void showScanPopup() {
        // don't show popup if it's already shown.
        if (qrFlipper.getVisibility() == VISIBLE && (qrScanView.getVisibility() == VISIBLE || qrEnterManuallyView.getVisibility() == VISIBLE)) {
            return;
        }

        ViaRiderApplication.getInstance().getEventBus().post(new ScanPopupVisibilityEvent(true));

        TransitionSet transitionSet = new AutoTransition();
        transitionSet.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);
                // setBottomSheetStateButtonVisibility may still force GONE, but here GONE is
                // requested anyway so the state button makes way for the popup.
                setBottomSheetStateButtonVisibility(GONE);
                qrFlipper.setVisibility(VISIBLE); // show the flipper
                showFlipperChild(qrFlipper, qrScanView); // show scan view

                // Start animation
                qrScanView.setVisibility(VISIBLE);
                qrScanView.setCameraEnabled(false);

                // Measured right after the flipper becomes visible so the peek height includes its
                // full height (multiplier 1); it is measured again when the slide ends.
                updatePeekHeightDefault();

                qrScanView.animate()
                        .translationY(0)
                        .alpha(RiderConsts.ALPHA_VISIBLE)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                qrScanView.setScanRunning(false);
                                updatePeekHeightDefault();
                            }
                        });
            }
        });
        TransitionManager.go(horizontalScene.getScene(), transitionSet);
    }

    /**
     * Does nothing if requiredChild is not in the flipper (indexOfChild returns -1) or is already
     * displayed; in both cases the background is left unchanged. For example, with current 0 and
     * target 1 the background is set to backgroundRes unless it is -1, and then child 1 is
     * displayed.
     */
    private void switchFlipperChild(ViewFlipper flipper, View requiredChild, int backgroundRes) {
        final int currentChildIndex = flipper.getDisplayedChild();
        final int targetIndex = flipper.indexOfChild(requiredChild);

        logger.debug("ProposalFlipper: current = " + currentChildIndex  + "; target = " + targetIndex);

        if( targetIndex != currentChildIndex && targetIndex >= 0) {
            // -1 keeps the current background
            if (backgroundRes != -1) {
                flipper.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundRes));
            }
            flipper.setDisplayedChild(targetIndex);
        }
    }

    /**
     * Measures the view against the screen size (width minus side margins, height at most screen height).
     *
     * @param view to measure
     * @return view height
     */
    private int measureViewHeight(View view) {
        // The width is exact and equals the screen width minus the side margin on both sides, so
        // text wraps as in the real sheet; the height may grow up to the screen height. For
        // example, a 1080 x 1920 screen with a 16 px margin measures at exactly 1048 wide and at
        // most 1920 high.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        int screenWidth = size.x
                - (getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style)  * 2);

        view.requestLayout();
        view.invalidate();
        // measure fills getMeasuredHeight immediately, so the result reflects current child
        // visibility without waiting for a layout pass, but it also overwrites the view's measured
        // size until that pass runs.
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    private void updatePeekHeightDefault() {
        // A multiplier of 1 counts the whole measured height of the QR flipper whenever it is
        // visible.
        updatePeekHeight(1);
    }

    private void updateCancelRideVisibility() {
        // A hidden cancel container together with a gone horizontal driver info leaves the sheet
        // nothing to expand to, so the state button is removed as well.
        boolean areRideButtonsHidden = areRideButtonsHidden();
        cancelRideContainer.setVisibility(areRideButtonsHidden ? GONE : VISIBLE);

        if (areRideButtonsHidden && horizontalDriverInfo.getVisibility() == GONE) {
            setBottomSheetStateButtonVisibility(GONE);
        }
    }

    /**
     * Peek height is the state button height (if visible), plus the driver scene height, plus the
     * QR flipper height times the multiplier (if visible). For example, 48 + 200 + 400 x 1 gives
     * 648; with the flipper gone it is 248. The cancel container is not included here, unlike in
     * getBottomViewHeight.
     */
    private void updatePeekHeight(float scanViewHeightMultiplier) {
        int scanViewPeekHeight = qrFlipper.getVisibility() == VISIBLE ?
                (int)(measureViewHeight(qrFlipper) * scanViewHeightMultiplier) : 0;
        int bottomSheetStateButtonHeight = bottomSheetStateButton.getVisibility() == VISIBLE ?
                measureViewHeight(bottomSheetStateButton) : 0;
        int bottomViewHeight = bottomSheetStateButtonHeight + measureViewHeight(driverSceneLayout);

        bottomSheetBehavior.setPeekHeight(bottomViewHeight + scanViewPeekHeight);
    }

    private void hideScanPopup() {
        // Computed before anything is hidden, so the distance uses the current sheet state. For
        // example, a 600 px scan view and a 300 px bottom view give a 300 px slide down.
        final int translationY = qrScanView.getHeight() - getBottomViewHeight();
        updatePeekHeightDefault();

        // Start animation
        qrScanView.setCameraEnabled(false);

        qrScanView.animate()
                .translationY(translationY)
                .alpha(RiderConsts.ALPHA_INVISIBLE)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {

                    // Wrapped as a method so the listener can pass a method reference to
                    // postDelayed.
                    private void hideManualKeyboard() {
                        KeyboardUtils.hideKeyboard(getContext(), qrEnterManuallyView);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The flipper and scan view are hidden only after the fade, so the slide
                        // stays visible; the peek height is then measured without the flipper.
                        qrFlipper.setVisibility(GONE);
                        qrScanView.setVisibility(GONE);
                        setBottomSheetStateButtonVisibility(VISIBLE);
                        final TransitionSet transitionSet = new DriverSceneTransition();
                        TransitionManager.go(verticalScene.getScene(), transitionSet);
                        updatePeekHeightDefault();
                        ViaRiderApplication.getInstance().getEventBus().post(new ScanPopupVisibilityEvent(false));
                        // The keyboard is hidden one platform long-animation duration later, after
                        // the scene transition has started.
                        qrEnterManuallyView.postDelayed(this::hideManualKeyboard, getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
                    }
                });
    }

    /**
     * The callback installed here only updates the arrow and notifies the external listener; it
     * does not hide the scan popup, unlike the bottomSheetCallback field.
     */
    private void setupBottomSheet() {
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetLayout);

        updatePeekHeightDefault();

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                logger.debug("WFR_BottomSheet: new state = " + newState);
                setBottomSheetArrowState(newState);
                notifyBottomSheetStateListener(newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                logger.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
            }
        });

        // Posting defers the initial state and unlock until after the current inflation pass, so
        // setInitialBottomSheetState calls made just after inflation still apply.
        bottomSheetLayout.post(this::lockBottomSheetAtInitialState);

        bottomSheetStateArrow.setOnClickListener(this::onBottomSheetArrowClick);
    }

    /**
     * A button counts as hidden when its text is empty or it is GONE; an INVISIBLE button with
     * text counts as shown. Both buttons must be hidden for this to return true.
     */
    private boolean areRideButtonsHidden() {
        return ((TextUtils.isEmpty(cancelRideButton.getText()) || cancelRideButton.getVisibility() == GONE) &&
                (TextUtils.isEmpty(boardRideButton.getText()) || boardRideButton.getVisibility() == GONE));
    }

    private void hideManualQrKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), qrEnterManuallyView);
    }

    private void lockBottomSheetAtInitialState() {
        // Applies the stored initial state and always unlocks the sheet (isLocked false).
        setBottomSheetStateLocked(initialBottomSheetState, false);
    }

    /**
     * Ignored while the behavior is user-locked; only collapsed and expanded toggle, so a tap
     * during dragging or settling does nothing.
     */
    private void onBottomSheetArrowClick(View view) {
        if (bottomSheetBehavior.isUserLocked()) {
            return;
        }

        if (getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
            setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void onQrBackClick(View v) {
        // Hides the keyboard for the tapped view before flipping back to the scan page.
        KeyboardUtils.hideKeyboard(getContext(), v);
        showFlipperChild(qrFlipper, qrScanView);
    }

    /**
     * Loads only when the context is an Activity that is not finishing; otherwise nothing is
     * loaded and the listener is never called. The request is bound to the application context,
     * and the same drawable serves as both placeholder and error image, centre-cropped without a
     * fade.
     */
    private void loadImageInto(@Nullable String url, ImageView imageView, @DrawableRes int placeholder, RequestListener<Drawable> listener) {
        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(ViaRiderApplication.getInstance()).load(url)
                    .placeholder(placeholder)
                    .dontAnimate()
                    .centerCrop();

            requestBuilder.listener(listener);
            requestBuilder.error(placeholder)
                    .into(imageView);
        }
    }

    private int getBottomSheetState() {
        return bottomSheetBehavior.getState();
    }

    private void notifyBottomSheetStateListener(int newState) {
        // Reads the field once so the null check and the call see the same listener.
        final BottomSheetStateListener listener = bottomSheetStateListener;

        if (listener != null) {
            listener.onStateChanged(bottomSheetLayout, newState);
        }
    }

    private void resetDriverImageMargin(ImageView driverImageView) {
        ConstraintLayout.LayoutParams layoutParams =(ConstraintLayout.LayoutParams) driverImageView.getLayoutParams();
        // Undoes applyDriverImageMargin by setting the end margin to 0.
        layoutParams.setMarginEnd(0);
        driverImageView.setLayoutParams(layoutParams);
    }

    /**
     * Sets a state list on the arrow in which a negative attribute marks that state as off, so
     * exactly one of collapsed, dragging or expanded is active. Other states, such as settling or
     * hidden, leave the arrow and its talkback text unchanged. Dragging changes only the content
     * description, not the talkback click action.
     */
    private void setBottomSheetArrowState(int bottomSheetState) {
        switch (bottomSheetState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                bottomSheetStateArrow.setImageState(new int[] {
                        -R.attr.state_collapsed,
                        -R.attr.state_dragging,
                        R.attr.state_expanded}, true);
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_expanded));
                AccessibilityUtils.changeTalkBackActionClick(
                        getContext().getString(R.string.talkback_collapse_ride_actions),
                        bottomSheetStateArrow);
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
                bottomSheetStateArrow.setImageState(new int[] {
                        -R.attr.state_collapsed,
                        R.attr.state_dragging,
                        -R.attr.state_expanded}, true);
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_drag_ride_actions));
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                bottomSheetStateArrow.setImageState(new int[] {
                        R.attr.state_collapsed,
                        -R.attr.state_dragging,
                        -R.attr.state_expanded}, true);
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_collapsed));
                AccessibilityUtils.changeTalkBackActionClick(
                        getContext().getString(R.string.talkback_expand_ride_actions),
                        bottomSheetStateArrow);
                break;

        }
    }

    private void setBottomSheetStateButtonVisibility(int visibility) {
        int newVisibility = visibility;

        // A VISIBLE request is overridden to GONE when both ride buttons are hidden and the
        // horizontal driver info is gone, because then the sheet has no extra content to reveal.
        if (areRideButtonsHidden() && horizontalDriverInfo.getVisibility() == GONE) {
            newVisibility = GONE;
        }

        bottomSheetStateButton.setVisibility(newVisibility);
    }

    /** Applies the no-show state to the top view and resets the driver info views. */
    private void setNoShowState(boolean callDriverShown) {
        // The call button becomes INVISIBLE, keeping its layout space, and the image translation
        // and end margin are both cleared so the driver image returns to its resting place.
        topView.setNoShowState(callDriverShown);
        setCallDriverBtnVisibility(View.INVISIBLE);
        currentDriverInfo.getDriverImageView().setTranslationX(0);
        resetDriverImageMargin(currentDriverInfo.getDriverImageView());
    }

    private void updateDividerVisibility() {
        boolean boardingPassVisible = (boardingPassView.getVisibility() == VISIBLE) ? true : false;
        boolean scanLayoutVisible = (scanLayout.getVisibility() == VISIBLE) ? true : false;
        // The divider is shown when either the boarding pass or the scan layout is VISIBLE;
        // INVISIBLE counts as hidden.
        dividerView.setVisibility((boardingPassVisible || scanLayoutVisible) ? VISIBLE : GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.accepted_proposal_layout;
    }
    
    public void updateVanIcons() {
        // Both scenes get the same icon so switching scenes does not change what is shown.
        verticalScene.getVanIconView().setImageResource(getVanIconResId(rideSupplier));
        horizontalScene.getVanIconView().setImageResource(getVanIconResId(rideSupplier));
    }

    /**
     * Uses the horizontal driver info when the scan layout or the boarding pass is VISIBLE, and
     * the vertical one otherwise; isRideSharing decides whether the chosen variant is shown. Only
     * visibility, a constraint and currentDriverInfo change here; driver name, image and call
     * button set earlier remain on the previous variant.
     */
    public void updateDriverInfoLayout(boolean isRideSharing) {
        if (isScanLayoutVisible()||boardingPassView.getVisibility()==View.VISIBLE) {
            verticalDriverInfo.setVisibility(View.GONE);
            horizontalDriverInfo.setVisibility(isRideSharing ? View.VISIBLE : View.GONE);
            horizontalDividerView.setVisibility(!isRideSharing ?  View.INVISIBLE : View.VISIBLE);

            // Constrains the end of the vertical scene's number view to the start of the divider
            // inside clDriverInfo, so the number stops at the divider.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) findViewById(R.id.clDriverInfo));
            constraintSet.connect(verticalScene.getViaNumberView().getId(),ConstraintSet.END, dividerView.getId(),ConstraintSet.START,0);
            constraintSet.applyTo((ConstraintLayout) findViewById(R.id.clDriverInfo));

            currentDriverInfo = horizontalDriverInfo;
        } else {
            verticalDriverInfo.setVisibility(!isRideSharing ?  View.GONE : View.VISIBLE);
            horizontalDriverInfo.setVisibility(View.GONE);
            horizontalDividerView.setVisibility(View.GONE);
            currentDriverInfo = verticalDriverInfo;
        }
    }

    public void showInterModalTop(@NonNull final String destination) {
        // The title text is filled from a format string with the destination as its single
        // argument.
        interModalTopView.setVisibility(VISIBLE);
        ((TextView) interModalTopView.findViewById(R.id.tvInterModalTopTitle))
                .setText(getContext().getString(R.string.your_trip_to, destination));
    }

    public void setScanLayoutVisibility(boolean isVisible) {
        // Hidden uses INVISIBLE, so the scan layout keeps its space; because isScanLayoutVisible
        // checks for VISIBLE, it then reports false.
        scanLayout.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        updateDividerVisibility();
    }

    /**
     * Restores the default driver image, icons, ride-info page and top state, collapses the sheet,
     * and hides the scan view without animation.
     */
    public void resetView() {
        resetDriverImage();
        updateVanIcons();
        showRideInfo();
        topView.setViewState(AcceptedProposalTopView.ViewState.DEFAULT);
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        hideScanView();
    }

    @SuppressLint("RestrictedApi")
    public void showDriverState(final String title, final String subTitle) {
        switchFlipperChild(vanInfoFlipper, driverStateContainer, R.color.white);
        reassigningPinView.setImageResource(AppThemeManager.currentTheme.getReassigningPinRes());
        reassigningAnimationView.addValueCallback(new KeyPath("Clue Radar", "**"),
                LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new PorterDuffColorFilter(
                        ContextCompat.getColor(getContext(),R.color.colorPrimary),
                        PorterDuff.Mode.SRC_ATOP)));
        reassigningAnimationView.playAnimation();
        driverStateTitle.setText(title);
        driverStateSubTitle.setText(subTitle);
    }

    public void pauseTopView() {
        // Does nothing before inflation (topView null) or while the top view is not VISIBLE;
        // resumeTopView follows the same rule.
        if (topView != null && topView.getVisibility() == VISIBLE) {
            topView.pause();
        }
    }

    @DrawableRes
    protected int getVanIconResId(@NonNull final RideSupplier rideSupplier) {
        if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            return R.drawable.transport_type_passengerimage_jitney;
        } else {
            return R.drawable.default_van_icon;
        }
    }

    public void resumeTopView() {
        if (topView != null && topView.getVisibility() == VISIBLE) {
            topView.resume();
        }
    }

    public void hideInterModalTop() {
        interModalTopView.setVisibility(GONE);
    }

    /**
     * Does nothing unless the top view allows calling the driver. On the first wfr call it
     * animates to the no-show state when this view is visible, or applies it directly when not,
     * and sets driverInfoShown. Later wfr calls only update the no-show state. A call with wfr
     * false clears the flag, shows the await state and sets the call button and image margin from
     * show.
     */
    public void updateCallDriverState(boolean wfr, boolean show) {
        if(topView.isCallDriverEnabled()) {
            if (wfr && !driverInfoShown) { // hide await
                driverInfoShown = true;
                if (getVisibility() == VISIBLE) {
                    animateDriverInfo(show, currentDriverInfo.getDriverImageView(), currentDriverInfo.getCallDriverView());
                } else { // set hide if view is not visible
                    setNoShowState(show);
                }
            } else if (!wfr) { // show await
                driverInfoShown = false;
                topView.showAwaitState();
                setCallDriverBtnVisibility(show ? View.VISIBLE : View.INVISIBLE);
                if (show) {
                    applyDriverImageMargin(currentDriverInfo.getDriverImageView()); // add end margin
                } else {
                    resetDriverImageMargin(currentDriverInfo.getDriverImageView()); // remove end margin
                }
            } else {
                topView.updateNoShowState(show);
            }
        }
    }

    public void scheduleHideManualQrKeyboard() {
        // Same delayed keyboard hide as at the end of hideScanPopup, for callers that close the
        // manual entry elsewhere.
        qrEnterManuallyView.postDelayed(this::hideManualQrKeyboard, getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    public void showRideInfo() {
        // The reassigning animation is stopped before the flipper returns to ride info.
        if (reassigningAnimationView.isAnimating()) {
            reassigningAnimationView.cancelAnimation();
        }
        switchFlipperChild(vanInfoFlipper, rideInfoContainer, R.color.white);
    }

    /**
     * Immediate counterpart of hideScanPopup with no fade. It leaves the scan view at the same
     * lowered translation and invisible alpha as the animation would, so the next showScanPopup
     * starts from the same point.
     */
    public void hideScanView() {
        final int translationY = qrScanView.getHeight() - getBottomViewHeight();
        updatePeekHeightDefault();

        qrScanView.setCameraEnabled(false);
        qrScanView.setTranslationY(translationY);
        qrScanView.setAlpha(RiderConsts.ALPHA_INVISIBLE);

        qrFlipper.setVisibility(GONE);
        qrScanView.setVisibility(GONE);

        setBottomSheetStateButtonVisibility(VISIBLE);
        final TransitionSet transitionSet = new DriverSceneTransition();
        TransitionManager.go(verticalScene.getScene(), transitionSet);

        updatePeekHeightDefault();
        ViaRiderApplication.getInstance().getEventBus().post(new ScanPopupVisibilityEvent(false));
    }

    /**
     * Check if call driver view visible or call driver footer timer running
     */
    public boolean isCallDriverShown() {
        // True if the current variant's call button is VISIBLE, or if the top view's call-driver
        // timer is still running.
        return currentDriverInfo.getCallDriverView().getVisibility() == View.VISIBLE || topView.isCallDriverTimerRunning();
    }

    public boolean isInterModalVisible() {
        return interModalTopView.getVisibility() == VISIBLE;

    }
    public boolean isScanLayoutVisible() {
        return scanLayout.getVisibility() == VISIBLE;
    }

    public boolean isQrFlipperVisible() {
        // Also false while this whole view is not VISIBLE, and safe to call before inflation
        // because of the null check.
        return getVisibility() == VISIBLE && qrFlipper != null && qrFlipper.getVisibility() == VISIBLE;
    }

    public boolean isVanInfoSecondPage() {
        // Index 1 is driverStateContainer, given the child order set by resetDriverScene.
        return vanInfoFlipper.getDisplayedChild() == 1;
    }

    public boolean isTopViewState(AcceptedProposalTopView.ViewState viewState) {
        return topView.isViewState(viewState);
    }

    public void loadDriverImage(@NonNull final String driverImageUrl, RequestListener<Drawable> requestListener) {
        // Loads into the current variant only, with the default driver icon as placeholder and
        // error image.
        loadImageInto(driverImageUrl, this.currentDriverInfo.getDriverImageView(), R.drawable.default_driver_icon, requestListener);
    }

    public CustomButton getBoardRideButton() {
        return boardRideButton;
    }

    /**
     * Sums the state button (if visible), the driver scene, and, only when the sheet is expanded,
     * the cancel container plus the horizontal driver info with its padding. For example, 48 + 200
     * with 56 and 80 + 8 when expanded gives 392; collapsed gives 248.
     */
    public int getBottomViewHeight() {
        final int bottomSheetStateButtonHeight = bottomSheetStateButton.getVisibility() == VISIBLE ? measureViewHeight(bottomSheetStateButton) : 0;
        int cancelRideButtonHeight = cancelRideContainer.getVisibility() == VISIBLE ? measureViewHeight(cancelRideContainer) : 0;
        int driverLayoutHeight = 0;

        // Horizontal driver info counts only while the flipper shows ride info, not the
        // driver-state page.
        if (horizontalDriverInfo.getVisibility() == VISIBLE && !isVanInfoSecondPage()) {
            driverLayoutHeight = measureViewHeight(horizontalDriverInfo) +
                    getResources().getDimensionPixelSize(R.dimen.proposal_driver_info_padding);
        }

        int cancelRideViewHeight = 0;

        if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
            cancelRideViewHeight = cancelRideButtonHeight + driverLayoutHeight;
        }

        return bottomSheetStateButtonHeight + measureViewHeight(driverSceneLayout) + cancelRideViewHeight;
    }

    public CustomButton getCancelRideButton() {
        return cancelRideButton;
    }

    @Nullable
    @Override
    public List<DimensionModel> getDimensions() {
        // A hidden panel reports zero for both heights so it takes no space. Both entries are
        // tagged with AcceptedProposalTopView.class and use this view's measured width.
        if (getVisibility() == VISIBLE) {
            final int topViewHeight = getTopViewHeight();
            final int bottomViewHeight = getBottomViewHeight();
            logger.debug("AcceptedProposalView getDimensions top height: " + topViewHeight +
                    "; bottom height: " + bottomViewHeight);

            return Arrays.asList(
                    new DimensionModel(AcceptedProposalTopView.class, DimensionType.TOP, topViewHeight, getMeasuredWidth()),
                    new DimensionModel(AcceptedProposalTopView.class, DimensionType.BOTTOM, bottomViewHeight, getMeasuredWidth())
            );
        } else {
            return Arrays.asList(
                    new DimensionModel(AcceptedProposalTopView.class, DimensionType.TOP, 0, getMeasuredWidth()),
                    new DimensionModel(AcceptedProposalTopView.class, DimensionType.BOTTOM, 0, getMeasuredWidth())
            );
        }
    }

    public int getTopViewHeight() {
        // Adds the inter-modal banner height only while it is VISIBLE.
        int topViewHeight = measureViewHeight(topView);

        if (isInterModalVisible()) {
            topViewHeight += measureViewHeight(interModalTopView);
        }

        return topViewHeight;
    }

    public void loadVanImage(@NonNull final String driverImageThumbnailUrl, RequestListener<Drawable> requestListener) {
        // The same URL is loaded into both scenes, so the listener may be called once for each
        // image view.
        loadImageInto(driverImageThumbnailUrl, verticalScene.getVanIconView(), getVanIconResId(rideSupplier), requestListener);
        loadImageInto(driverImageThumbnailUrl, horizontalScene.getVanIconView(), getVanIconResId(rideSupplier), requestListener);
    }

    public void lockBottomSheet(boolean isLocked) {
        logger.debug("WFR_BottomSheet: lock current bottom sheet state; lock = " + isLocked);
        // While the QR popup is shown the state button is left alone, so locking or unlocking does
        // not bring it back over the popup.
        bottomSheetBehavior.setLocked(isLocked);

        if (qrFlipper.getVisibility() == GONE) { // hide and show bottom sheet button only if qr popup is hidden
            setBottomSheetStateButtonVisibility(isLocked ? GONE : VISIBLE);
        }
    }

    /**
     * Sizes the manual-entry page to the scan view's measured height, keeping the flipper the same
     * height when pages change. It turns the camera off, sets the expected code length, shows the
     * page, resets it, sets the back handler and focuses the code field.
     */
    public void showManualQrEntry(Integer qrBarcodeLength) {
        final float qrScanViewHeight;

        qrScanView.setCameraEnabled(false);

        qrScanViewHeight = measureViewHeight(qrScanView);

        final ViewGroup.LayoutParams params = qrEnterManuallyView.getLayoutParams();
        params.height = (int)qrScanViewHeight;
        qrEnterManuallyView.setLayoutParams(params);

        qrEnterManuallyView.setQRVerificationCode(qrBarcodeLength);
        showFlipperChild(qrFlipper, qrEnterManuallyView);
        qrEnterManuallyView.reset();
        qrEnterManuallyView.setOnBackClickListener(this::onQrBackClick);
        qrEnterManuallyView.requestCodeFocus();
    }

    public void setQrScanRunning(boolean isQrRunning) {
        qrScanView.setScanRunning(isQrRunning);
    }

    public void stopTopViewAnimation() {
        topView.stopAnimation();
    }

    @Override
    protected void onViewInflated() {
        // The order matters: scenes are built from driverSceneLayout and the vertical one is
        // entered first, views are looked up next, and setupBottomSheet runs last because its
        // peek-height measurement uses qrFlipper, the state button and driverSceneLayout.
        super.onViewInflated();
        driverSceneLayout = findViewById(R.id.flDriverSceneLayout);
        verticalScene = new DriverScenes.VerticalScene(driverSceneLayout);
        horizontalScene = new DriverScenes.HorizontalScene(driverSceneLayout);
        verticalScene.getScene().enter();

        topView = findViewById(R.id.topView);
        interModalTopView = findViewById(R.id.accepted_proposal_inter_modal_top_view);
        bottomSheetLayout = findViewById(R.id.llAcceptedProposalBottomSheet);
        bottomSheetStateButton = findViewById(R.id.flBottomSheetStateButton);
        bottomSheetStateArrow = findViewById(R.id.ivBottomSheetStateArrow);
        verticalDriverInfo = findViewById(R.id.verticalDriverInfo);
        horizontalDriverInfo = findViewById(R.id.horizontalDriverInfo);
        cancelRideContainer = findViewById(R.id.cancelRideBtnContainer);
        cancelRideButton = findViewById(R.id.btnCancelRide);
        boardRideButton = findViewById(R.id.btnBoardRide);
        vanInfoFlipper = findViewById(R.id.vfVanInfo);
        rideInfoContainer = findViewById(R.id.clRideInfoContainer);
        driverStateContainer= findViewById(R.id.rlDriverStateContainer);
        driverStateTitle= findViewById(R.id.tvDriverStateTitle);
        driverStateSubTitle= findViewById(R.id.tvDriverStateSubTitle);
        reassigningPinView = findViewById(R.id.ivReassigningAnimationPin);
        scanLayout = findViewById(R.id.flScanLayout);
        horizontalDividerView = findViewById(R.id.horizontalDivider);
        reassigningAnimationView = findViewById(R.id.reassigningAnimationView);
        boardingPassView = findViewById(R.id.ivBoardingPass);
        dividerView = findViewById(R.id.divider);
        qrFlipper = findViewById(R.id.vfQRScanOrEnterManually);
        qrScanView = findViewById(R.id.qrScanView);
        qrEnterManuallyView = findViewById(R.id.qrEnterManuallyView);

        // Vertical driver info is the default until updateDriverInfoLayout picks another variant.
        currentDriverInfo = verticalDriverInfo;

        // Rounds the sheet's top corners; clipping to the outline keeps children inside the
        // rounded shape.
        bottomSheetLayout.setOutlineProvider(new ProposalsViewOutlineProvider(ProposalsViewOutlineProvider.RoundedArea.TOP));
        bottomSheetLayout.setClipToOutline(true);

        // letter spacing for cancel/ board buttons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelRideButton.setLetterSpacing(0.04f);
            boardRideButton.setLetterSpacing(0.04f);
        }

        // set default state (ride information) for driver scene bottom part
        switchFlipperChild(vanInfoFlipper, rideInfoContainer, R.color.transparent);

        setupBottomSheet();
    }

    public void hideTopViewDetails() {
        topView.hideDetails();
    }

    public void setTopViewState(int topViewState ) {
        topView.setTopState(topViewState);
    }

    public void resetDriverScene() {
            // Rebuilds the flipper with ride info at index 0 and driver state at index 1, then
            // shows index 0 without animating it in.
            vanInfoFlipper.stopFlipping();
            vanInfoFlipper.removeAllViews();
            vanInfoFlipper.addView(rideInfoContainer);
            vanInfoFlipper.addView(driverStateContainer);
            vanInfoFlipper.setAnimateFirstView(false);
            vanInfoFlipper.setDisplayedChild(0);

    }

    /**
     * If the sheet is already in the desired state, the callback runs at once with
     * bottomSheetLayout. Otherwise a temporary callback forwards every event to
     * bottomSheetCallback as well. When the desired state is reported, it calls
     * desiredStateCallback once and installs bottomSheetCallback in its own place. If that state
     * is never reached, the temporary callback stays installed.
     */
    public void setBottomSheetStateWithCallback(final int desiredBottomSheetState, @NonNull final BottomSheetStateListener desiredStateCallback) {
        if (bottomSheetBehavior.getState() != desiredBottomSheetState) {

            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (desiredBottomSheetState == newState) {
                        desiredStateCallback.onStateChanged(bottomSheet, newState);
                        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
                    }
                    bottomSheetCallback.onStateChanged(bottomSheet, newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    desiredStateCallback.onSlide(bottomSheet, slideOffset);
                    bottomSheetCallback.onSlide(bottomSheet, slideOffset);
                }
            });
            setBottomSheetState(desiredBottomSheetState);
        } else {
            desiredStateCallback.onStateChanged(bottomSheetLayout, desiredBottomSheetState);
        }
    }

    public void setBottomSheetStateLocked(int desiredBottomSheetState, boolean isLocked) {
        logger.debug("WFR_BottomSheet: lock new bottom sheet; state = " + desiredBottomSheetState + " lock = " + isLocked);
        setBottomSheetState(desiredBottomSheetState);
        // The state is set before the lock, so a locked request still moves the sheet first.
        lockBottomSheet(isLocked);
    }

    /**
     * Empty text hides the board button and its divider. Otherwise the text is set, the button is
     * shown and the cancel button text is recoloured; that colour is not reverted when the board
     * button is later hidden. Cancel visibility is recomputed in both cases.
     */
    public void setBoardButtonTextOrHide(String text) {
        if (TextUtils.isEmpty(text)) {
            boardRideButton.setVisibility(GONE);
            // The divider id is the same view held in dividerView.
            findViewById(R.id.divider).setVisibility(GONE);
        } else {
            boardRideButton.setText(text);
            boardRideButton.setVisibility(VISIBLE);

            cancelRideButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.proposal_distance_color, null));

            findViewById(R.id.divider).setVisibility(VISIBLE);
        }
        updateCancelRideVisibility();
    }

    public void setBoardingPassClickListener(@Nullable View.OnClickListener clickListener) {
        boardingPassView.setOnClickListener(clickListener);
    }

    public void setBottomSheetState(final int stateToSet) {
        logger.debug("WFR_BottomSheet: set bottom sheet state = " + stateToSet);
        // The arrow is updated to the requested state right away, before the behavior's callback
        // reports the new state.
        bottomSheetBehavior.setState(stateToSet);
        setBottomSheetArrowState(stateToSet);
    }

    public void setBottomSheetStateCallback(@Nullable BottomSheetStateListener listener) {
        bottomSheetStateListener = listener;
    }

    public void setCallDriverBtnVisibility(int visibility) {
        // SHARED_TAXI uses the ask-to-call description, and any other supplier, including null,
        // uses the call description.
        currentDriverInfo.getCallDriverView().setContentDescription(getContext().getString(rideSupplier == RideSupplier.SHARED_TAXI ?
                R.string.talkback_wait_for_ride_ask_to_call : R.string.talkback_wait_for_ride_call));
        // Full alpha is restored first because animateDriverInfo fades this button out.
        currentDriverInfo.getCallDriverView().setAlpha(RiderConsts.ALPHA_VISIBLE);
        currentDriverInfo.getCallDriverView().setVisibility(visibility);
    }

    public void setCallDriverClickListener(@Nullable View.OnClickListener clickListener) {
        // Only the current variant's button gets the listener; the top view's call-driver control
        // gets it too.
        currentDriverInfo.getCallDriverView().setOnClickListener(clickListener);
        topView.setCallDriverClickListener(clickListener);
    }

    public void setCanUpdatePassengersIcon(final boolean isEnabled) {
        topView.setCanUpdatePassengersIcon(isEnabled);
    }

    public void setCancelButtonText(String text) {
        // Empty text leaves the previous label in place, so this cannot clear the button;
        // visibility is still recomputed.
        if (!TextUtils.isEmpty(text)){
            cancelRideButton.setText(text);
        }
        updateCancelRideVisibility();
    }

    public void setDriverName(String driverName) {
        // A non-empty name shows the name view and is also used, through a format string, as the
        // driver image's content description; an empty name only hides the name view.
        if (!TextUtils.isEmpty(driverName)) {
            currentDriverInfo.getDriverNameTextView().setVisibility(VISIBLE);
            currentDriverInfo.getDriverNameTextView().setText(driverName);
            currentDriverInfo.getDriverImageView().setContentDescription(String.format(getResources()
                    .getString(R.string.talkback_wait_for_ride_driver_name), driverName));

        } else {
            currentDriverInfo.getDriverNameTextView().setVisibility(GONE);
        }
    }

    public void setEnterQRCodeManuallyClickListener(View.OnClickListener clickListener) {
        qrScanView.setEnterQRCodeManuallyClickListener(clickListener);
    }

    public void setInitialBottomSheetState(final int bottomSheetStateToSet) {
        logger.debug("WFR_BottomSheet: setInitialBottomSheetState; state = " + bottomSheetStateToSet);
        // Takes effect only if set before the posted initial lock runs (see setupBottomSheet).
        initialBottomSheetState = bottomSheetStateToSet;
    }

    public void setInterModalClickListener(@Nullable View.OnClickListener clickListener) {
        interModalTopView.setOnClickListener(clickListener);
    }

    public void setInterModalData(@Nullable final InterModalData interModalData) {
        interModalTopView.setInterModalData(interModalData);
    }


    public void setManualQrResultListener(QrScanCallbacks.QrScanResultListener qrScanResultListener) {
        qrEnterManuallyView.setQrScanResultListener(qrScanResultListener);
    }

    public void setPickupAddress(@NonNull final String address) {
        topView.setPickupAddress(address);
    }

    public void setQRScanContactSupportClickListener(View.OnClickListener clickListener) {
        qrScanView.setQRScanContactSupportClickListener(clickListener);
    }

    public void setRideSupplier(@NonNull final RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public void setScanClickListener(@Nullable View.OnClickListener clickListener) {
        scanLayout.setOnClickListener(clickListener);
    }

    public void setScanCloseClickListener(View.OnClickListener clickListener) {
        qrScanView.setOnCloseClickListener(clickListener);
    }

    public void setScanResultListener(QrScanCallbacks.QrScanResultListener qrScanResultListener) {
        qrScanView.setQrScanResultListener(qrScanResultListener);
    }

    public void setScanTryAgainClickListener(View.OnClickListener clickListener) {
        qrScanView.setOnTryAgainClickListener(clickListener);
    }

    public void setScanViewTitle(String title) {
        qrScanView.setTitle(title);
    }

    public void setShowScanPopup(boolean showScanPopup) {
        // true runs showScanPopup, which returns early if the popup is already shown; false always
        // runs the animated hideScanPopup.
        if (showScanPopup) {
            showScanPopup();
        } else {
            hideScanPopup();
        }
    }

    public void setTitle(String title) {
        topView.setTitle(title);
    }

    public void setVanIconContentDescription(String description) {
        // Each scene has its own van icon view, so every setter below updates both to keep scene
        // switches consistent.
        verticalScene.getVanIconView().setContentDescription(description);
        horizontalScene.getVanIconView().setContentDescription(description);
    }

    public void setVanIdentifier(@Nullable final String vanIdentifier) {
        verticalScene.getVanIdentifierView().setText(vanIdentifier);
        horizontalScene.getVanIdentifierView().setText(vanIdentifier);
    }

    public void setVanIdentifierVisibility(int visibility) {
        verticalScene.getVanIdentifierView().setVisibility(visibility);
        horizontalScene.getVanIdentifierView().setVisibility(visibility);
    }

    public void setViaCleText(@Nullable final String viaCleNumber) {
        verticalScene.getViaCleView().setText(viaCleNumber);
        horizontalScene.getViaCleView().setText(viaCleNumber);
    }

    public void setViaCleVisibility(int visibility) {
        verticalScene.getViaCleView().setVisibility(visibility);
        horizontalScene.getViaCleView().setVisibility(visibility);
    }

    public void startManualQrScan(final boolean isNotPairRequired, Activity activity, QrValidationListener listener, boolean isPairRequired) {
        // Both flags are passed unchanged to the manual entry view.
        qrEnterManuallyView.startManualScan(isNotPairRequired, activity, listener, isPairRequired);
    }

    /**
     * To set top view info
     */
    public void setTopViewInfo(final int title, final int subtitle, Boolean isProposalWaitForRide) {
        // The stored ride supplier is passed along with the title, subtitle and wait-for-ride
        // flag.
        topView.setInfo(title, subtitle, rideSupplier, isProposalWaitForRide);
    }

    public void setViaNumber(@NonNull String viaNumber, @NonNull String talkbackFormattedViaNumber) {
        // SPANNABLE buffers let the number text be styled after it is set; the talkback
        // description uses the separately formatted number.
        verticalScene.getViaNumberView().setText(viaNumber, TextView.BufferType.SPANNABLE);
        horizontalScene.getViaNumberView().setText(viaNumber, TextView.BufferType.SPANNABLE);

        verticalScene.getViaNumberView().setContentDescription(String.format(getResources()
                .getString(R.string.talkback_wait_for_ride_via_number), talkbackFormattedViaNumber));
        horizontalScene.getViaNumberView().setContentDescription(String.format(getResources()
                .getString(R.string.talkback_wait_for_ride_via_number), talkbackFormattedViaNumber));

        // New text may change the driver scene height, so the peek height is measured again.
        updatePeekHeightDefault();
    }

    public void setScanStatus(boolean isSuccess, QrValidationListener listener, boolean shouldRemoveListener) {
        qrScanView.showScanResult(isSuccess, listener, shouldRemoveListener);
    }

    public void setBoardingPassVisible(boolean visible) {
        // Unlike the scan layout, the boarding pass uses GONE when hidden; the divider is
        // recomputed afterwards.
        boardingPassView.setVisibility(visible ? VISIBLE : GONE);
        updateDividerVisibility();
    }

    public void resetDriverImage() {
        // Only the current variant's image is reset to the default driver icon.
        currentDriverInfo.getDriverImageView().setImageResource(R.drawable.default_driver_icon);
    }
}

/*
 * Banner shown at the top once a ride is accepted. viewState records DEFAULT, AWAIT or NO_SHOW.
 * setNoShowState switches the colours and text at once, and the color helper and animator getters
 * give the same colour pairs for callers that animate the switch. One CountDownTimer at most shows
 * the seconds left of the driver's wait. startWaitTimer starts it, stopAnimation or its own end
 * clears it, and resume restarts it after pause.
 */
package via.rider.components.map;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bubble.dan.R;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The accepted ride's banner: title, pickup address and state line. In the no-show state (the driver
 * waits at the pickup) it turns to the warning colours and a wait countdown runs.
 */
public class AcceptedProposalTopView extends LinearLayout {
    public enum ViewState {
        DEFAULT, AWAIT, NO_SHOW
    }

    /**
     * The wait countdown lasts 120 000 ms, two minutes, and ticks once a second.
     */
    private static final long NO_SHOW_WAIT_MS = 120_000;
    private ViewState viewState = ViewState.DEFAULT;
    private boolean callDriverEnabled;
    private CountDownTimer waitTimer;

    public AcceptedProposalTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.accepted_proposal_top_view, this);
    }

    private TextView title() {
        return findViewById(R.id.tvTopTitle);
    }

    private TextView description() {
        return findViewById(R.id.tvTopDescription);
    }

    private View callDriver() {
        return findViewById(R.id.btnTopCallDriver);
    }

    /**
     * In the no-show state the warning colour replaces whatever normal colour is passed.
     */
    private int color(boolean noShow, int normal) {
        return ContextCompat.getColor(getContext(), noShow ? R.color.no_show_warning : normal);
    }

    /**
     * Fades the description from 1 to 0 when showing the no-show look, and from 0 to 1 otherwise.
     * The caller sets the duration and starts the set.
     */
    public AnimatorSet getNoShowAnimator(boolean show) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(description(), "alpha", show ? 1f : 0f, show ? 0f : 1f));
        return set;
    }

    public ValueAnimator getCallDriverTranslationAnimator() {
        // Moves the call driver button from 0 to the driver image margin along x. The caller runs
        // it and sets its timing.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, getResources().getDimension(R.dimen.accept_proposal_driver_image_margin));
        animator.addUpdateListener(a -> callDriver().setTranslationX((float) a.getAnimatedValue()));
        return animator;
    }

    private ValueAnimator colorAnimator(int normal, ColorSetter setter) {
        // Both end colours are read when the animator is built, and the animator blends them in
        // ARGB from normal to warning. Reversing it goes back.
        ValueAnimator animator = ValueAnimator.ofArgb(color(false, normal), color(true, normal));
        animator.addUpdateListener(a -> setter.set((int) a.getAnimatedValue()));
        return animator;
    }

    /**
     * Lets one helper drive setBackgroundColor on this view and setTextColor on the description.
     */
    private interface ColorSetter {
        void set(int color);
    }

    public ValueAnimator getBackgroundColorAnimator() {
        return colorAnimator(R.color.white, this::setBackgroundColor);
    }

    public ValueAnimator getDescriptionColorAnimator() {
        return colorAnimator(R.color.text_secondary, description()::setTextColor);
    }

    public ValueAnimator getDividerColorAnimator() {
        // The divider is looked up once, when this animator is built.
        return colorAnimator(R.color.divider, findViewById(R.id.vTopDivider)::setBackgroundColor);
    }

    /** The no-show look, at once. */
    public void setNoShowState(boolean noShow) {
        // Changes only the state, colours and text; a running wait countdown is left as it is.
        viewState = noShow ? ViewState.NO_SHOW : ViewState.DEFAULT;
        setBackgroundColor(color(noShow, R.color.white));
        description().setTextColor(color(noShow, R.color.text_secondary));
        description().setText(noShow ? R.string.accepted_driver_waiting : R.string.accepted_driver_on_the_way);
    }

    /** The no-show state without animation, with the wait countdown when the driver waits. */
    public void updateNoShowState(boolean noShow) {
        setNoShowState(noShow);
        // Leaving the no-show state stops the countdown. Entering it starts one only if none is
        // running.
        if (noShow) startWaitTimer();
        else stopAnimation();
    }

    /** The driver is at the pickup: the rider is asked to come, and the wait countdown runs. */
    public void showAwaitState() {
        viewState = ViewState.AWAIT;
        description().setText(R.string.accepted_driver_waiting);
        startWaitTimer();
    }

    private void startWaitTimer() {
        // At most one countdown runs; a second call while one runs does nothing.
        if (waitTimer != null) return;
        waitTimer = new CountDownTimer(NO_SHOW_WAIT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: 90 500 ms shows 90.
                description().setText(getContext().getString(R.string.accepted_wait_countdown, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Clears the field so isCallDriverTimerRunning turns false and a later
                // startWaitTimer can make a new timer.
                waitTimer = null;
                description().setText(R.string.accepted_driver_waiting);
            }
        }.start();
    }

    public boolean isCallDriverEnabled() {
        return callDriverEnabled;
    }

    public boolean isCallDriverTimerRunning() {
        // True from startWaitTimer until the countdown ends or is cancelled.
        return waitTimer != null;
    }

    public void setViewState(ViewState state) {
        // Only DEFAULT resets the look and stops the countdown. Other states are recorded without
        // changing the view.
        if (state == ViewState.DEFAULT) {
            stopAnimation();
            setNoShowState(false);
        }
        viewState = state;
    }

    public boolean isViewState(ViewState state) {
        return viewState == state;
    }

    /** The banner's step of the ride (e.g. 1 on the way, 2 at the pickup): the screen reader's text is refreshed. */
    public void setTopState(int state) {
        // Joins the current title and description with a space, so call it after their texts
        // change.
        setContentDescription(title().getText() + " " + description().getText());
    }

    public void setInfo(int titleRes, int subtitleRes, RideSupplier rideSupplier, Boolean isProposalWaitForRide) {
        title().setText(titleRes);
        description().setText(subtitleRes);
        // Only Boolean.TRUE hides the pickup address; null or false shows it.
        findViewById(R.id.tvTopPickupAddress).setVisibility(Boolean.TRUE.equals(isProposalWaitForRide) ? GONE : VISIBLE);
        // Uses the yellow colour for shared taxis and the secondary text colour for all others. It
        // passes false, so the warning colour is never applied here.
        description().setTextColor(color(false, rideSupplier == RideSupplier.SHARED_TAXI ? R.color.shared_taxi_yellow : R.color.text_secondary));
    }

    public void pause() {
        animate().cancel();
    }

    public void resume() {
        // If no countdown is running, a new one starts with the full two minutes rather than the
        // time left.
        if (viewState == ViewState.NO_SHOW || viewState == ViewState.AWAIT) startWaitTimer();
    }

    public void stopAnimation() {
        // CountDownTimer.cancel does not call onFinish, so the field is cleared here.
        if (waitTimer != null) waitTimer.cancel();
        waitTimer = null;
    }

    public void hideDetails() {
        // setInfo can make the pickup address visible again, but the description stays hidden
        // since no method here makes it visible.
        description().setVisibility(GONE);
        findViewById(R.id.tvTopPickupAddress).setVisibility(GONE);
    }

    public void setTitle(String text) {
        title().setText(text);
    }

    public void setPickupAddress(String address) {
        ((TextView) findViewById(R.id.tvTopPickupAddress)).setText(address);
    }

    public void setCallDriverClickListener(OnClickListener listener) {
        // A null listener marks calling as disabled and hides the button; any other listener shows
        // it.
        callDriverEnabled = listener != null;
        callDriver().setOnClickListener(listener);
        callDriver().setVisibility(callDriverEnabled ? VISIBLE : GONE);
    }

    /** The banner shows no passengers icon. */
    public void setCanUpdatePassengersIcon(boolean enabled) {
    }
}

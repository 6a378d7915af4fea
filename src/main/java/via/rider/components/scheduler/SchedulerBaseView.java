package via.rider.components.scheduler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import bubble.dan.R;
import via.rider.components.timepicker.timeslots.ScheduleChangeListener;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.infra.interfaces.ActionCallback;

/** A scheduler sheet of the booking flow: it slides in with its step's header and reports when it is ready. */
public abstract class SchedulerBaseView extends FrameLayout implements ScheduleChangeListener {
    public SchedulerBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract BookingFlowTrackingHeaderView getFlowTrackingHeader();

    public abstract BookingFlowTrackingStep getStep();

    public abstract void setLoading(boolean loading);

    /** The header's texts; "now" may be offered unless disabled. */
    public abstract void setInitialHeaderTexts(boolean disableNow);

    /**
     * Shows the sheet (sliding in when animated) with its step's header; without a previous step to
     * return to, the header offers no back. The callback hears that the sheet is ready. (Tracking the
     * opening is the subclass's.)
     */
    public void show(boolean withAnimation, ActionCallback<Boolean> onRefresh, boolean shouldTrack, boolean shouldShowPreviousStep) {
        setVisibility(VISIBLE);
        if (withAnimation) startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bt_slide_in_up));
        setInitialHeaderTexts(false);
        if (!shouldShowPreviousStep) getFlowTrackingHeader().setBackButton(null, getStep().name(), false);
        if (onRefresh != null) onRefresh.call(true);
    }
}

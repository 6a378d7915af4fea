package via.rider.components.tracking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bubble.dan.R;

/** The booking flow's header: the step's title, how far the flow has come, and back. */
public class BookingFlowTrackingHeaderView extends LinearLayout {
    public BookingFlowTrackingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.booking_flow_tracking_header, this);
    }

    public boolean hasProgressSteps() {
        return BookingFlowTracker.stepCount() > 1;
    }

    /** The progress bar at the step's place in the flow. */
    public void setCurrentStep(String step) {
        setProgress(100 * (BookingFlowTracker.indexOf(step) + 1) / BookingFlowTracker.stepCount());
    }

    public void setProgress(int percent) {
        ((ProgressBar) findViewById(R.id.pbFlowProgress)).setProgress(percent);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.tvFlowTitle)).setText(title);
    }

    /** Back shows only where the step offers it. */
    public void setBackButton(OnClickListener listener, String step, boolean enabled) {
        View back = findViewById(R.id.ivFlowBack);
        back.setOnClickListener(listener);
        back.setVisibility(enabled ? VISIBLE : GONE);
    }
}

/*
 * Inflates driver_info_view into itself and gives typed access to the driver's image, the name
 * text and the call button.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bubble.dan.R;

/** The driver's photo, name and call button. */
public class DriverInfoView extends ConstraintLayout {
    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.driver_info_view, this);
    }

    /**
     * Each getter looks the child up on every call instead of caching it, and returns null if the
     * inflated layout has no view with that id.
     */
    public ImageView getDriverImageView() {
        return findViewById(R.id.ivDriverImage);
    }

    public TextView getDriverNameTextView() {
        return findViewById(R.id.tvDriverName);
    }

    public CallDriverView getCallDriverView() {
        return findViewById(R.id.btnCallDriver);
    }
}

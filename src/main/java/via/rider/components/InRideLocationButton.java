package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The map's button that brings the camera back to the rider's position. */
public class InRideLocationButton extends AppCompatImageView {
    public InRideLocationButton(Context context) {
        super(context);
    }

    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package via.rider.components.details;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The booking details step of the proposals panel (not offered: the panel keeps it hidden). */
public class BookingDetailsView extends FrameLayout {
    public BookingDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

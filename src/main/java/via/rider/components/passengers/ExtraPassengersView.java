package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The extra passengers step of the proposals panel (not offered: the panel keeps it hidden). */
public class ExtraPassengersView extends FrameLayout {
    public ExtraPassengersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

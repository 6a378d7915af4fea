package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The price of a proposal item by item (not offered: the list keeps it hidden). */
public class PricingBreakdownView extends FrameLayout {
    public PricingBreakdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

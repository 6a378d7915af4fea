package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bubble.dan.R;

/** During a ride: where the van is headed, over the map. */
public class InRideView extends RelativeLayout {
    public InRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusText(String text) {
        ((TextView) findViewById(R.id.tvInRideStatus)).setText(text);
    }
}

package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.frontend.entity.intermodal.InterModalData;

/** The banner of the connection the ride is part of; hidden when there is none. */
public class InterModalTopView extends FrameLayout {
    public InterModalTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterModalData(InterModalData data) {
        ((TextView) findViewById(R.id.tvInterModalTopTitle)).setText(data == null ? null : data.getTitle());
        setVisibility(data == null ? GONE : VISIBLE);
    }
}

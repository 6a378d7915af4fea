package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import bubble.dan.R;
import via.rider.model.ProposalZoomType;

/** Switches the proposals map between the whole trip and the pickup; its icon shows what a click will show. */
public class ProposalZoomButton extends AppCompatImageButton {
    public ProposalZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProposalZoomType(ProposalZoomType zoomType) {
        setImageResource(zoomType == ProposalZoomType.ORIGIN_DESTINATION ? R.drawable.ic_pickup : R.drawable.ic_dropoff);
    }
}

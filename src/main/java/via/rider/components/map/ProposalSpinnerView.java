package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import bubble.dan.R;

/** The proposals panel while it waits: finding rides (state 1) or booking one (state 2). */
public class ProposalSpinnerView extends LinearLayout {
    public ProposalSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerState(int state) {
        ((TextView) findViewById(R.id.tvProposalSpinner)).setText(state == 2 ? R.string.proposal_booking : R.string.proposal_searching);
    }
}

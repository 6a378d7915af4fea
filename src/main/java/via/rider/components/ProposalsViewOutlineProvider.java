package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import bubble.dan.R;

/** An outline with rounded corners on the given side, for the panels that rise from the bottom. */
public class ProposalsViewOutlineProvider extends ViewOutlineProvider {
    public enum RoundedArea {
        TOP, ALL
    }

    private final RoundedArea area;

    public ProposalsViewOutlineProvider(RoundedArea area) {
        this.area = area;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        float radius = view.getResources().getDimension(R.dimen.proposal_corner_radius);
        int extra = area == RoundedArea.TOP ? (int) radius : 0;
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + extra, radius);
    }
}

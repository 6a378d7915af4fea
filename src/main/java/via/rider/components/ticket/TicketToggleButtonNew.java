/*
 * Opens the tickets flow on tap, takes its visibility from the state view model and lets the
 * layout move it up through its bottom margin.
 */
package via.rider.components.ticket;

import android.content.Context;
import android.util.AttributeSet;

import via.rider.refactoring.activity.MapActivityHost;
import via.rider.refactoring.components.ViewModelLayout;
import via.rider.viewmodel.StateViewModel;

/** Opens the rider's tickets; it stays above the panels at the bottom. */
public class TicketToggleButtonNew extends ViewModelLayout<StateViewModel> {
    public TicketToggleButtonNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be the map activity host, or the cast fails when tapped.
        setOnClickListener(v -> ((MapActivityHost) getContext()).openTicketsFlow());
    }

    public void setBottomMargin(int margin, boolean animate) {
        ViewModelLayout.setBottomMargin(this, margin, animate);
    }

    @Override
    protected void render(StateViewModel viewModel) {
        setVisibility(viewModel.getVisibility());
    }
}

/*
 * Shows the trip support button when the sheet view model allows it and sends each tap to the
 * hosting map activity as a "trip_support" action request.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;

import via.rider.contracts.MapActivityListener;
import via.rider.refactoring.components.ViewModelLayout;
import via.rider.viewmodel.SheetViewModel;

/** During a ride, opens support for the trip. */
public class TripSupportButtonNew extends ViewModelLayout<SheetViewModel> {
    public TripSupportButtonNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an activity implementing MapActivityListener, or the cast fails on
        // click.
        setOnClickListener(v -> ((MapActivityListener) getContext()).onActionRequested(v, "trip_support", true));
    }

    @Override
    protected void render(SheetViewModel viewModel) {
        setVisibility(viewModel.isSupportVisible() ? VISIBLE : GONE);
    }
}

/*
 * Shows the map view model's passenger count and turns the two buttons into requests for a new
 * count, which the model receives through onPassengersChanged.
 */
package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.refactoring.components.ViewModelLayout;
import via.rider.viewmodel.MapViewModel;

/** The number of passengers, with buttons to add and remove one (at least one, at most the van's seats). */
public class AddRemovePassengersView extends ViewModelLayout<MapViewModel> {
    public AddRemovePassengersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each click reads the model's count at click time and sends one less or one more, e.g. 3
        // becomes 2 or 4; the shown number changes only through render.
        findViewById(R.id.btnRemovePassenger).setOnClickListener(v -> getViewModel().onPassengersChanged(getViewModel().getPassengers() - 1));
        findViewById(R.id.btnAddPassenger).setOnClickListener(v -> getViewModel().onPassengersChanged(getViewModel().getPassengers() + 1));
    }

    @Override
    protected void render(MapViewModel viewModel) {
        ((TextView) findViewById(R.id.tvPassengers)).setText(String.valueOf(viewModel.getPassengers()));
    }
}

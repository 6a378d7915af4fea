package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;

import via.rider.refactoring.components.ViewModelLayout;
import via.rider.viewmodel.BottomViewModel;

/** The booking buttons at the bottom of the map (set pickup, set dropoff, book); it stays above the address sheet. */
public class IdleBottomButtonsView extends ViewModelLayout<BottomViewModel> {
    public IdleBottomButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomMargin(int margin, boolean animate) {
        ViewModelLayout.setBottomMargin(this, margin, animate);
    }

    @Override
    protected void render(BottomViewModel viewModel) {
        setVisibility(viewModel.getVisibility());
    }
}

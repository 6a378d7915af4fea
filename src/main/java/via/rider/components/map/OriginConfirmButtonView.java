/*
 * Shows the plan-trip confirm-pickup button while the bottom view model asks for it, and passes
 * the button's clicks to that model.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;

import bubble.dan.R;
import via.rider.refactoring.components.ViewModelLayout;
import via.rider.viewmodel.BottomViewModel;

/** The plan-trip sheet's button that confirms the pickup. */
public class OriginConfirmButtonView extends ViewModelLayout<BottomViewModel> {
    public OriginConfirmButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child button exists only once inflation ends, so its listener is attached here
        // rather than in the constructor.
        findViewById(R.id.btnConfirmOrigin).setOnClickListener(v -> getViewModel().onConfirmPickupClick());
    }

    @Override
    protected void render(BottomViewModel viewModel) {
        // GONE rather than INVISIBLE, so the sheet also gives up the button's space.
        setVisibility(viewModel.isConfirmPickupVisible() ? VISIBLE : GONE);
    }
}

package via.rider.refactoring.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import bubble.dan.R;
import via.rider.viewmodel.ToolbarViewModel;

/** The map's toolbar: its button opens the menu or goes back, as the view model says. */
public class ToolbarViewNew extends ViewModelLayout<ToolbarViewModel> {
    public ToolbarViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getNavigationButton().setOnClickListener(v -> {
            if (getViewModel() != null) getViewModel().onNavigationClick();
        });
    }

    public ImageButton getNavigationButton() {
        return findViewById(R.id.ivToolbarNavigation);
    }

    public void setNavigationIcon(int iconRes) {
        if (iconRes != 0) getNavigationButton().setImageResource(iconRes);
    }

    @Override
    protected void render(ToolbarViewModel viewModel) {
        setNavigationIcon(viewModel.getNavigationIcon());
        setVisibility(viewModel.getVisibility());
    }

    public void refresh() {
        if (getViewModel() != null) render(getViewModel());
    }

    /** The height the toolbar takes from the map: its own, or the standard one before it is laid out. */
    public int getHeightForProposal() {
        return getHeight() > 0 ? getHeight() : getResources().getDimensionPixelSize(R.dimen.map_toolbar_height);
    }
}

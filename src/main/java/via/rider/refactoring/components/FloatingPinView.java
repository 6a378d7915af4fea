package via.rider.refactoring.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.viewmodel.BannerViewModel;
import via.smvvm.dimensions.DimensionModel;
import via.smvvm.dimensions.DimensionType;

/** The pin at the map's centre with its label; it follows the centre of the map's uncovered part. */
public class FloatingPinView extends ViewModelLayout<BannerViewModel> {
    public FloatingPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void render(BannerViewModel viewModel) {
        setVisibility(viewModel.isPinVisible() ? VISIBLE : GONE);
        TextView label = findViewById(R.id.tvPinLabel);
        if (label != null) {
            label.setText(viewModel.getPinText());
            label.setBackgroundResource(viewModel.isDropoff() ? R.drawable.dropoff_colored_border : R.drawable.pickup_colored_border);
        }
    }

    /** Half the difference of the covered top and bottom edges moves the pin to the visible map's centre. */
    public void applyDimensions(DimensionModel[] dimensions) {
        int top = 0, bottom = 0;
        for (DimensionModel dimension : dimensions) {
            if (dimension.getType() == DimensionType.TOP) top = dimension.getSize();
            if (dimension.getType() == DimensionType.BOTTOM) bottom = dimension.getSize();
        }
        setTranslationY((top - bottom) / 2f);
    }
}

package via.rider.refactoring.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import via.smvvm.dimensions.DimensionModel;
import via.smvvm.dimensions.DimensionType;

/** The shadow over the map behind a prebooking panel; it ends where the covered bottom edge begins. */
public class ImmediatePrebookingShadowView extends View {
    public ImmediatePrebookingShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyDimensions(DimensionModel[] dimensions) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        for (DimensionModel dimension : dimensions) {
            if (dimension.getType() == DimensionType.BOTTOM) params.bottomMargin = dimension.getSize();
        }
        setLayoutParams(params);
    }
}

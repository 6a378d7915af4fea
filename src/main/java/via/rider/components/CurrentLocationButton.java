package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import via.rider.refactoring.components.ViewModelLayout;

/** The button that centres the map on the rider; it stays above the panels at the bottom. */
public class CurrentLocationButton extends AppCompatImageButton {
    public CurrentLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomMargin(int margin, boolean animate) {
        ViewModelLayout.setBottomMargin(this, margin, animate);
    }
}

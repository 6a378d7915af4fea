package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The header over the map; it keeps clear of the status bar and the toolbar above it. */
public class ToolbarView extends FrameLayout {
    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopInset(int inset) {
        setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
    }
}

package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 * A proposal panel over the map: it inflates the subclass's layout into itself, then lets the
 * subclass look up its views (both hooks run from the constructor).
 */
public abstract class BaseProposalView extends FrameLayout {
    protected int contentWidth;
    protected int screenHeight;

    public BaseProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        contentWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        inflate(context, getLayoutResourceId(), this);
        initViews();
        onViewInflated();
    }

    protected abstract int getLayoutResourceId();

    protected void initViews() {
    }

    protected void onViewInflated() {
    }
}

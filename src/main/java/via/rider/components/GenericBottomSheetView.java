/*
 * A frame that hosts one content view inside its flBottomSheetContent child and swaps that view
 * through showContent.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import bubble.dan.R;

/** A bottom sheet that shows any content the map screen puts in it. */
public class GenericBottomSheetView extends FrameLayout {
    public GenericBottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout getBottomSheetContentView() {
        return findViewById(R.id.flBottomSheetContent);
    }

    /**
     * The old content is cleared first, so at most one view is hosted. Null leaves the sheet empty
     * and GONE, and any view makes it VISIBLE. The constructor inflates nothing, so
     * flBottomSheetContent must come from the layout that declares this view.
     */
    public void showContent(View content) {
        getBottomSheetContentView().removeAllViews();
        if (content != null) getBottomSheetContentView().addView(content);
        setVisibility(content == null ? GONE : VISIBLE);
    }
}

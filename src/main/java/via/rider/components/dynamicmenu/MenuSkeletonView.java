/*
 * A loading placeholder for the dynamic menu that leaves the behaviour to LottieSkeletonView and
 * supplies only its own layout and the name of the Lottie file it plays.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import bubble.dan.R;
import via.rider.components.skeleton.LottieSkeletonView;

public class MenuSkeletonView extends LottieSkeletonView {

    public MenuSkeletonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_skeleton_layout;
    }

    @Override
    protected String getLottieFileName() {
        return "dynamic_menu_skeleton.json";
    }
}

package via.rider.components.skeleton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import bubble.dan.R;

/** A placeholder that plays a looping Lottie animation (from the assets) in its layout while content loads. */
public abstract class LottieSkeletonView extends FrameLayout {
    public LottieSkeletonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getLayoutId(), this);
        LottieAnimationView animation = findViewById(R.id.lavSkeleton);
        animation.setAnimation(getLottieFileName());
        animation.setRepeatCount(LottieDrawable.INFINITE);
        animation.playAnimation();
    }

    protected abstract int getLayoutId();

    protected abstract String getLottieFileName();
}

/*
 * Loads the drawable, and if it is an animation list, copies each frame into a new
 * AnimationDrawable with one uniform duration, replacing the resource's own per-frame timings.
 */
package via.rider.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** Plays a frame animation (an animation-list drawable) in an image view, each frame for the given time. */
public class FrameAnimationHelper {
    public static void startFrameAnimation(ImageView view, int drawableRes, int frameMs) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableRes);
        if (!(drawable instanceof AnimationDrawable)) {
            // Any other drawable is shown as a still image, and nothing is started.
            view.setImageDrawable(drawable);
            return;
        }
        AnimationDrawable frames = (AnimationDrawable) drawable;
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 0; i < frames.getNumberOfFrames(); i++) animation.addFrame(frames.getFrame(i), frameMs);
        // The resource's looping setting is kept, so only the timing changes.
        animation.setOneShot(frames.isOneShot());
        view.setImageDrawable(animation);
        animation.start();
    }
}

package via.rider.binding.adapters;

import android.view.View;

import via.rider.statemachine.AnimatedVisibility;

/** Binding adapters that need an instance (the data-binding component hands it out). */
public class BindingAdapters {
    /** Shows or hides the view, fading when the change is animated. */
    public void setAnimatedVisibility(View view, AnimatedVisibility visibility) {
        if (visibility == null) return;
        int target = visibility.isVisible() ? View.VISIBLE : View.GONE;
        view.animate().cancel();
        if (view.getVisibility() == target) {
            view.setAlpha(1f);
            return;
        }
        if (!visibility.isAnimated()) {
            view.setAlpha(1f);
            view.setVisibility(target);
        } else if (visibility.isVisible()) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(200);
        } else {
            view.animate().alpha(0f).setDuration(200).withEndAction(() -> {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            });
        }
    }
}

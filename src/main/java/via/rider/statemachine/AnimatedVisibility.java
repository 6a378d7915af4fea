package via.rider.statemachine;

/** Whether a view shows, and whether the change is animated. */
public class AnimatedVisibility {
    private final boolean visible;
    private final boolean animated;

    public AnimatedVisibility(boolean visible, boolean animated) {
        this.visible = visible;
        this.animated = animated;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAnimated() {
        return animated;
    }
}

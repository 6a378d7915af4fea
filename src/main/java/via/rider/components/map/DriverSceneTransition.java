package via.rider.components.map;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/** The switch between the vertical and horizontal driver scenes: fade out, move, fade in. */
public class DriverSceneTransition extends TransitionSet {
    public DriverSceneTransition() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT)).addTransition(new ChangeBounds()).addTransition(new Fade(Fade.IN));
    }
}

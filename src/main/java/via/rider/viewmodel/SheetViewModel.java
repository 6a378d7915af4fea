package via.rider.viewmodel;

import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;

/** The trip support button: shown during a ride. */
public class SheetViewModel extends RiderViewModel {
    public boolean isSupportVisible() {
        return getState() instanceof AcceptedState || getState() instanceof BoardedState;
    }
}

package via.rider.viewmodel;

import bubble.dan.R;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationState;

/** The label over the map's centre pin: which point moving the map sets. */
public class BannerViewModel extends RiderViewModel {
    public boolean isPinVisible() {
        return getState() instanceof IdleState;
    }

    public boolean isDropoff() {
        return getState() instanceof SetDestinationState;
    }

    public String getPinText() {
        return getString(isDropoff() ? R.string.map_pin_set_dropoff : R.string.map_pin_set_pickup);
    }
}

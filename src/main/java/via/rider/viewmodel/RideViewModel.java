package via.rider.viewmodel;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;

/** The ride layout: moved up by the accepted-ride sheet's height during a ride. */
public class RideViewModel extends RiderViewModel {
    public int getLayoutOffset() {
        boolean riding = getState() instanceof AcceptedState || getState() instanceof BoardedState;
        return riding ? ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ride_layout_offset) : 0;
    }
}

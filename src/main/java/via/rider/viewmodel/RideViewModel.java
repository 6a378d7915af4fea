package via.rider.viewmodel;

import bubble.dan.R;
import via.rider.ViaRiderApplication;

/** The ride layout: moved up by the accepted-ride sheet's height during a ride. */
public class RideViewModel extends RiderViewModel {
    public int getLayoutOffset() {
        boolean riding = LegacyMapViewModel.isRiding(getState());
        return riding ? ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.ride_layout_offset) : 0;
    }
}

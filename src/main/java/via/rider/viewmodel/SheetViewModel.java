package via.rider.viewmodel;


/** The trip support button: shown during a ride. */
public class SheetViewModel extends RiderViewModel {
    public boolean isSupportVisible() {
        return LegacyMapViewModel.isRiding(getState());
    }
}

package via.rider.viewmodel;

import android.location.Location;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.infra.logging.ViaLogger;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState;
import via.rider.util.LocationUtils;
import via.statemachine.State;

/** The rider's own position on the map: the location button, and the first fix replacing a last-known pickup. */
public class StateViewModel extends RiderViewModel {
    private static final ViaLogger logger = ViaLogger.getLogger(StateViewModel.class);
    private final MutableLiveData<AnimatedVisibility> animatedVisibility = new MutableLiveData<>(new AnimatedVisibility(false, false));
    private Location location;

    @Override
    public void onStateChanged(State newState, State oldState) {
        boolean visible = newState instanceof IdleState;
        if (animatedVisibility.getValue().isVisible() != visible) animatedVisibility.setValue(new AnimatedVisibility(visible, true));
        super.onStateChanged(newState, oldState);
    }

    /** The location button shows while planning. */
    public LiveData<AnimatedVisibility> getAnimatedVisibility() {
        return animatedVisibility;
    }

    /** The tickets toggle shows only where tickets are sold, which the map does not offer. */
    public int getVisibility() {
        return View.GONE;
    }

    /** A null location (a ride started) forgets the position. */
    public void onLocationChanged(Location location, Object source) {
        logger.debug("location " + location + " from " + source);
        boolean first = this.location == null;
        this.location = location;
        if (first && location != null && getState() instanceof SetOriginLastKnownLocationState) {
            dispatch(ClickIdleCurrentLocationButtonEvent.class, LocationUtils.toLatLng(location));
        }
    }
}

package via.rider.viewmodel;

import android.location.Location;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.common.dialog.ViaAlertDialog;
import via.rider.infra.logging.ViaLogger;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState;
import via.rider.util.LocationUtils;
import via.statemachine.State;

/**
 * The rider's own position on the map: the location button, the first fix replacing a last-known pickup, and a
 * request to turn location services on while planning with no position on the map.
 */
public class StateViewModel extends RiderViewModel {
    private static final ViaLogger logger = ViaLogger.getLogger(StateViewModel.class);
    private final MutableLiveData<AnimatedVisibility> animatedVisibility = new MutableLiveData<>(new AnimatedVisibility(false, false));
    private Location location;

    @Override
    public void onStateChanged(State newState, State oldState) {
        boolean visible = newState instanceof IdleState;
        if (animatedVisibility.getValue().isVisible() != visible) animatedVisibility.setValue(new AnimatedVisibility(visible, true));
        super.onStateChanged(newState, oldState);
        if (visible && ((IdleStatePayload) newState.getPayload()).getCurrentMapLocation() == null
                && !LocationUtils.isLocationServicesEnabled(ViaRiderApplication.getInstance())) {
            sendViewAction("SHOW_ALERT_DIALOG_ACTION", new ViaAlertDialog(getString(R.string.location_services_off_title),
                    getString(R.string.location_services_off_message), getString(R.string.ok)));
        }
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

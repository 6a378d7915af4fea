/*
 * Computes the booking buttons' visibility from the current state and a map-moving flag kept by
 * camera callbacks. The flag only changes after setMapView registers the listener, and each real
 * change calls notifyChange so bound views re-read visibility.
 */
package via.rider.viewmodel;

import android.view.View;

import via.rider.refactoring.components.CustomMapView;
import via.rider.statemachine.events.idle.ClickSetPickupEvent;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.proposal.ProposalsListState;

/** The booking buttons under the map: shown while planning and choosing a proposal, hidden while the map moves. */
public class BottomViewModel extends RiderViewModel {
    private boolean mapMoving;

    public void setMapView(CustomMapView mapView) {
        mapView.addCameraListener(new CustomMapView.CameraListener() {
            @Override
            public void onCameraMoveStarted() {
                setMapMoving(true);
            }

            @Override
            public void onCameraIdle(com.google.android.gms.maps.model.LatLng target) {
                setMapMoving(false);
            }
        });
    }

    private void setMapMoving(boolean moving) {
        // Repeated start or idle callbacks cause no extra notification.
        if (mapMoving == moving) return;
        mapMoving = moving;
        notifyChange();
    }

    public int getVisibility() {
        boolean shown = getState() instanceof IdleState || getState() instanceof ProposalsListState;
        // E.g. an IdleState while the map is being dragged gives GONE, then VISIBLE once the
        // camera is idle.
        return shown && !mapMoving ? View.VISIBLE : View.GONE;
    }

    /** The sheet's own confirm button, while the pickup is set. */
    public boolean isConfirmPickupVisible() {
        return getState() instanceof SetOriginState && !mapMoving;
    }

    public void onConfirmPickupClick() {
        // Sent with no payload; it is the same event the plan-trip sheet sends when confirming a
        // pickup.
        dispatch(ClickSetPickupEvent.class, null);
    }
}

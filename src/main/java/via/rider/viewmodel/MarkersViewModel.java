/*
 * Builds the map's marker set (origin, destination, van position) from the current state's core
 * payload and pushes it into a LiveData holder supplied from outside. It recomputes when the
 * holder is attached and again on every state change. Until setMarkersViewState is called, updates
 * are dropped, so no markers appear before then.
 */
package via.rider.viewmodel;

import androidx.lifecycle.MutableLiveData;

import via.rider.contracts.CorePayloadProvider;
import via.rider.frontend.entity.location.LatLng;
import via.rider.markers.MarkersViewState;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.RidePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.statemachine.State;

/**
 * The trip's markers: the point being set on the map has the centre pin instead; the other set
 * points, and during a ride the van, get markers.
 */
public class MarkersViewModel extends RiderViewModel {
    /**
     * Owned by the caller. While null, update returns at once.
     */
    private MutableLiveData<MarkersViewState> markersViewState;

    public void setMarkersViewState(MutableLiveData<MarkersViewState> markersViewState) {
        this.markersViewState = markersViewState;
        // Publishes the current state right away, so a newly attached holder does not stay empty
        // until the next state change.
        update(getState());
    }

    @Override
    public void onStateChanged(State newState, State oldState) {
        super.onStateChanged(newState, oldState);
        // Uses newState rather than getState(), so the markers follow the state just entered.
        update(newState);
    }

    private void update(State state) {
        // A state whose payload gives no core payload leaves the last published value in place
        // instead of clearing it.
        if (markersViewState == null || !(state.getPayload() instanceof CorePayloadProvider)) return;
        CorePayload core = ((CorePayloadProvider) state.getPayload()).getCorePayload();
        if (core == null) return;
        boolean idle = state instanceof IdleState;
        // In an idle state other than SetDestinationState, the origin is null because the centre
        // pin marks it. In SetDestinationState the origin shows and the destination is null.
        // Outside idle states, both come from the core payload.
        LatLng origin = idle && !(state instanceof SetDestinationState) ? null : core.getOriginLatLng();
        LatLng destination = state instanceof SetDestinationState ? null : core.getDestinationLatLng();
        // The van shows only when the payload is a RidePayload with ride details; otherwise it is
        // null.
        LatLng van = state.getPayload() instanceof RidePayload && ((RidePayload) state.getPayload()).getRideDetails() != null
                ? ((RidePayload) state.getPayload()).getRideDetails().getVanLocation() : null;
        markersViewState.setValue(new MarkersViewState(origin, destination, van));
    }
}

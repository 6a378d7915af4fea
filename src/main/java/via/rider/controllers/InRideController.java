/*
 * On each state, update hides the in-ride view unless isRiding is true. While riding it sets the
 * status to on board or driver on the way, and passes the destination text to InRideAddressHelper.
 */
package via.rider.controllers;

import android.view.View;

import bubble.dan.R;
import via.rider.components.map.InRideView;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.RidePayload;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.viewmodel.LegacyMapViewModel;
import via.rider.viewmodel.MapViewModel;
import via.statemachine.State;

/** During a ride: the status over the map and the ride's destination. */
public class InRideController {
    private final InRideView view;
    private final InRideAddressHelper addressHelper;

    public InRideController(InRideView view, InRideAddressHelper addressHelper) {
        this.view = view;
        this.addressHelper = addressHelper;
    }

    public void update(State state) {
        boolean riding = LegacyMapViewModel.isRiding(state);
        view.setVisibility(riding ? View.VISIBLE : View.GONE);
        // Returns before the RidePayload cast, which holds only for riding states.
        if (!riding) return;
        // Any riding state other than BoardedState shows the driver-on-the-way text.
        view.setStatusText(view.getContext().getString(state instanceof BoardedState ? R.string.accepted_on_board : R.string.accepted_driver_on_the_way));
        CorePayload core = ((RidePayload) state.getPayload()).getCorePayload();
        // The line is built by MapViewModel.text from the destination address and its coordinates,
        // both read from the ride's CorePayload.
        addressHelper.setAddress(MapViewModel.text(core.getDestinationAddress(), core.getDestinationLatLng()));
    }
}

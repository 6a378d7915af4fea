/*
 * Every state change goes to update. While a ride is on (LegacyMapViewModel.isRiding), update
 * fills the sheet from the state's RidePayload and stores the RideDetails. Otherwise it hides the
 * sheet and its bottom view. The cancel button is wired once in the constructor. A click sends a
 * CancelScheduledRideRequest for the stored ride. A successful response is only logged and an
 * error opens a dialog; the sheet itself changes only when a later state arrives through update.
 */
package via.rider.controllers;

import android.view.View;

import bubble.dan.R;
import via.rider.activities.BaseActivity2;
import via.rider.components.map.AcceptedProposalView;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.request.CancelScheduledRideRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.statemachine.payload.RidePayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.viewmodel.LegacyMapViewModel;
import via.statemachine.State;

/**
 * The accepted ride's sheet: shown with the driver and van while a driver comes and during the
 * ride; its cancel button cancels the ride.
 */
public class AcceptedProposalController {
    private static final ViaLogger logger = ViaLogger.getLogger(AcceptedProposalController.class);
    private final AcceptedProposalView view;
    private final View bottomView;
    private final BaseActivity2 activity;
    /**
     * Set only by update while riding and not cleared when riding ends; the cancel button is
     * hidden then, because the whole sheet is hidden.
     */
    private RideDetails ride;

    public AcceptedProposalController(AcceptedProposalView view, View bottomView, BaseActivity2 activity) {
        this.view = view;
        this.bottomView = bottomView;
        this.activity = activity;
        // The click reads the ride field when it happens, so it uses the ride from the latest
        // update, not the one present at construction.
        view.getCancelRideButton().setOnClickListener(v -> cancelRide());
    }

    public View getPrimaryView() {
        return view.getCancelRideButton();
    }

    public View getSecondaryView() {
        return view.getBoardRideButton();
    }

    public void update(State state) {
        boolean riding = LegacyMapViewModel.isRiding(state);
        view.setVisibility(riding ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(riding ? View.VISIBLE : View.GONE);
        // Stops before the cast below, which holds only for riding states.
        if (!riding) return;
        // Assumes that every state isRiding accepts carries a RidePayload; any other payload would
        // throw ClassCastException here.
        RidePayload payload = (RidePayload) state.getPayload();
        ride = payload.getRideDetails();
        view.setRideSupplier(payload.getHeartBeat().getRideSupplier());
        view.setTitle(activity.getString(state instanceof BoardedState ? R.string.accepted_on_board : R.string.accepted_driver_on_the_way));
        view.setDriverName(ride.getDriverName());
        view.setVanIdentifier(ride.getVanLicensePlate());
        // A missing description or plate is shown as an empty string.
        view.setViaNumber(ride.getVanDescription() == null ? "" : ride.getVanDescription(), ride.getVanLicensePlate() == null ? "" : ride.getVanLicensePlate());
        // With no ETA, the pickup line is left unchanged and keeps whatever text it had before.
        if (ride.getPickupEtaMinutes() != null) {
            view.setPickupAddress(activity.getString(R.string.accepted_pickup_eta, ride.getPickupEtaMinutes()));
        }
        view.setCancelButtonText(activity.getString(R.string.accepted_cancel_ride));
        // Cancel shows only in AcceptedState, so it disappears once the state becomes boarded.
        view.getCancelRideButton().setVisibility(state instanceof AcceptedState ? View.VISIBLE : View.GONE);
        view.setBoardButtonTextOrHide(null);
    }

    /** The next heartbeat reports the cancelled ride, which ends the ride on the map. */
    private void cancelRide() {
        // A click before the first riding update does nothing.
        if (ride == null) return;
        new CancelScheduledRideRequest(activity.getWhoAmI(), activity.getAndroidDeviceId(), ride.getRideId(),
                activity.getAppVersion(), null,
                response -> logger.info("ride " + response.getRideId() + " cancelled"),
                error -> activity.showErrorDialog(error, null)).send();
    }
}

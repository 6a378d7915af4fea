/*
 * Maps each ride heartbeat to the ride state it reports, and an auth error event to the
 * no-credentials state. A ride status is read, preferring the pending ride's status, and the trip
 * core is taken from the current state or, failing that, from the ride's pickup and dropoff.
 * Accepted and boarded rides always get a fresh state carrying the heartbeat. A rider who was
 * following a ride that is no longer reported returns to choosing a pickup.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.ride.RideHeartBeatEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RidePayload;
import via.rider.statemachine.states.NoAuthCredentialsState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.proposal.SearchingForDriverState;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/** The booked ride, as heartbeats report it; an ended session. */
public class RideEventHandler extends HandlerSupport implements IEventHandler {

    /**
     * Accepted and boarded rides are followed; a ride still searching keeps waiting; a ride that ended
     * (or none) brings a rider who was following one back to planning from the pickup.
     */
    public State handleRideHeartBeat(State state, RideHeartBeatEvent event) {
        HeartBeatResponse heartBeat = event.getPayload();
        RideDetails ride = heartBeat.getCurrentRideDetails();
        // A pending ride's status wins over the current ride's; with neither, the status is null.
        RideStatus status = heartBeat.getPendingRideStatus() != null ? heartBeat.getPendingRideStatus()
                : ride == null ? null : ride.getRideStatus();
        CorePayload core = core(state);
        // A core comes from the ride itself when the state has none: pickup and dropoff, no
        // addresses, one passenger.
        if (core == null && ride != null) core = new CorePayload(ride.getPickup(), null, ride.getDropoff(), null, 1);
        // Each accepted or boarded heartbeat builds a new state, so the newest heartbeat is always
        // carried.
        if (status == RideStatus.ACCEPTED) return new AcceptedState(new RidePayload(core, heartBeat));
        if (status == RideStatus.BOARDED) return new BoardedState(new RidePayload(core, heartBeat));
        if (status == RideStatus.SEARCHING_FOR_DRIVER) {
            // An already searching state or a missing core returns null.
            return state instanceof SearchingForDriverState || core == null ? null : new SearchingForDriverState(new ProposalStatePayload(core));
        }
        // Any other status, or none, ends following a ride only when the state was accepted,
        // boarded or searching.
        if (core != null && (state instanceof AcceptedState || state instanceof BoardedState || state instanceof SearchingForDriverState)) {
            // The destination is cleared but the pickup and passengers are kept, and the map
            // centers on the pickup at the default zoom.
            CorePayload trip = new CorePayload(core.getOriginLatLng(), core.getOriginAddress(), null, null, core.getPassengers());
            return new SetOriginState(new IdleStatePayload(trip, core.getOriginLatLng(), IdleEventHandler.DEFAULT_ZOOM));
        }
        return null;
    }

    public State handleAuthError(State state, AuthErrorEvent event) {
        // Handled in any state; the event's payload is passed to the no-credentials state.
        return new NoAuthCredentialsState(event.getPayload());
    }
}

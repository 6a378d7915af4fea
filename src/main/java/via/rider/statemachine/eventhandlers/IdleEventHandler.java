package via.rider.statemachine.eventhandlers;

import android.util.Pair;

import java.util.EnumMap;
import java.util.Map;

import mvvm.core.EmptyState;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.idle.ChangePassengersEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent;
import via.rider.statemachine.events.idle.ClickSetDropoffEvent;
import via.rider.statemachine.events.idle.ClickSetPickupEvent;
import via.rider.statemachine.events.idle.SelectAddressFieldEvent;
import via.rider.statemachine.events.map.AddressResolvedEvent;
import via.rider.statemachine.events.map.MapCameraIdleEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResolverConfig;
import via.rider.util.address.resolver.AddressResolverController;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Planning: the map's centre sets the pickup, then the dropoff; confirming the dropoff asks for proposals.
 */
public class IdleEventHandler extends HandlerSupport implements IEventHandler {
    static final float DEFAULT_ZOOM = 16f;
    private static final ViaLogger logger = ViaLogger.getLogger(IdleEventHandler.class);
    /** One lookup per kind of point at a time, older answers dropped, as on the address screens. */
    private final Map<AddressType, AddressResolverController> addressResolvers = new EnumMap<>(AddressType.class);

    /** The first state: the pickup at the rider's position (the last known one when there is no fix). */
    public State handleMapReady(State state, MapReadyEvent event) {
        if (!(state instanceof EmptyState)) return null;
        LatLng position = event.getPayload();
        IdleStatePayload payload = new IdleStatePayload(new CorePayload(position, null, null, null, 1), position, DEFAULT_ZOOM);
        if (position == null) return new SetOriginLastKnownLocationState(payload);
        resolveAddress(position, AddressType.PICKUP);
        return new SetOriginState(payload);
    }

    public State handleClickIdleCurrentLocationButton(State state, ClickIdleCurrentLocationButtonEvent event) {
        return handleMapCameraIdle(state, null, event.getPayload());
    }

    /**
     * With location services off there is no position to go to: the trip stays as it is and the camera where it is (the
     * state has no map location), and StateViewModel asks the rider to turn location services on.
     */
    public State handleClickIdleLocationButtonWithGpsTurnedOff(State state, ClickIdleLocationButtonWithGpsTurnedOffEvent event) {
        if (!(state instanceof IdleState)) return null;
        IdleStatePayload payload = (IdleStatePayload) state.getPayload();
        return idle(state.getClass(), new IdleStatePayload(payload.getCorePayload(), null, payload.getCameraZoomLevel()));
    }

    public State handleMapCameraIdle(State state, MapCameraIdleEvent event) {
        return handleMapCameraIdle(state, event, event.getPayload());
    }

    /** The point under the map's centre becomes the field being set; an unmoved camera changes nothing. */
    private State handleMapCameraIdle(State state, MapCameraIdleEvent event, LatLng center) {
        if (!(state instanceof IdleState) || center == null) return null;
        IdleStatePayload payload = (IdleStatePayload) state.getPayload();
        LatLng current = payload.getCurrentMapLocation();
        if (event != null && current != null && Math.abs(current.getLatitude() - center.getLatitude()) < 1e-7
                && Math.abs(current.getLongitude() - center.getLongitude()) < 1e-7) {
            return null;
        }
        CorePayload core = payload.getCorePayload();
        boolean dropoff = state instanceof SetDestinationState;
        core = dropoff ? core.withDestination(center) : core.withOrigin(center);
        resolveAddress(center, dropoff ? AddressType.DROPOFF : AddressType.PICKUP);
        return idle(state instanceof SetOriginLastKnownLocationState ? SetOriginState.class : state.getClass(),
                new IdleStatePayload(core, center, payload.getCameraZoomLevel()));
    }

    /** Looks up the point's address through the geocoder; it comes back as an AddressResolvedEvent. */
    private void resolveAddress(LatLng point, AddressType type) {
        addressResolvers.computeIfAbsent(type, t -> new AddressResolverController(ViaRiderApplication.getInstance(), new AddressResolverConfig(true)))
                .resolve(new AddressResolveRequest(point.getGoogleStyleLatLng(), type),
                        result -> dispatch(AddressResolvedEvent.class, Pair.create(point, result.getAddressEntity().getDefaultAddress())),
                        error -> logger.warning("no address for " + point.getLatitude() + ", " + point.getLongitude() + ": " + error.getMessage()));
    }

    /** The address is kept while its point is still the pickup or the dropoff being planned. */
    public State handleAddressResolved(State state, AddressResolvedEvent event) {
        if (!(state instanceof IdleState)) return null;
        IdleStatePayload payload = (IdleStatePayload) state.getPayload();
        CorePayload core = payload.getCorePayload();
        LatLng point = event.getPayload().first;
        String address = event.getPayload().second;
        if (point != core.getOriginLatLng() && point != core.getDestinationLatLng()) return null;
        core = new CorePayload(core.getOriginLatLng(), point == core.getOriginLatLng() ? address : core.getOriginAddress(),
                core.getDestinationLatLng(), point == core.getDestinationLatLng() ? address : core.getDestinationAddress(), core.getPassengers())
                .withPickupTimeRequested(core.isPickupTimeRequested());
        return idle(state.getClass(), new IdleStatePayload(core, payload.getCurrentMapLocation(), payload.getCameraZoomLevel()));
    }

    /** With the dropoff already set (the rider came back to change the pickup), proposals are asked for again. */
    public State handleClickSetPickup(State state, ClickSetPickupEvent event) {
        if (!(state instanceof SetOriginState)) return null;
        IdleStatePayload payload = (IdleStatePayload) state.getPayload();
        CorePayload core = payload.getCorePayload();
        if (core.getOriginLatLng() == null) return null;
        if (core.getDestinationLatLng() != null) return ProposalEventHandler.requestProposals(core);
        return new SetDestinationState(new IdleStatePayload(core, core.getOriginLatLng(), payload.getCameraZoomLevel()));
    }

    public State handleClickSetDropoff(State state, ClickSetDropoffEvent event) {
        CorePayload core = core(state);
        if (!(state instanceof SetDestinationState) || core.getDestinationLatLng() == null) return null;
        return ProposalEventHandler.requestProposals(core);
    }

    /** The rider picks which field the map sets; the camera goes to that field's point. */
    public State handleSelectAddressField(State state, SelectAddressFieldEvent event) {
        if (!(state instanceof IdleState)) return null;
        IdleStatePayload payload = (IdleStatePayload) state.getPayload();
        CorePayload core = payload.getCorePayload();
        boolean pickup = Boolean.TRUE.equals(event.getPayload());
        LatLng target = pickup || core.getDestinationLatLng() == null ? core.getOriginLatLng() : core.getDestinationLatLng();
        return idle(pickup ? SetOriginState.class : SetDestinationState.class,
                new IdleStatePayload(core, target, payload.getCameraZoomLevel()));
    }

    public State handleChangePassengers(State state, ChangePassengersEvent event) {
        if (!(state instanceof IdleState)) return null;
        IdleStatePayload payload = (IdleStatePayload) state.getPayload();
        return idle(state.getClass(), new IdleStatePayload(payload.getCorePayload().withPassengers(event.getPayload()),
                payload.getCurrentMapLocation(), payload.getCameraZoomLevel()));
    }

    /** Back goes one step: dropoff to pickup, proposals to changing the dropoff. */
    public State handleClickActivityBackButton(State state, ClickActivityBackButtonEvent event) {
        CorePayload core = core(state);
        if (state instanceof SetDestinationState) {
            return new SetOriginState(new IdleStatePayload(core, core.getOriginLatLng(), DEFAULT_ZOOM));
        }
        if (state instanceof ProposalState) return toEditDestination(state);
        return null;
    }

    static State toEditDestination(State state) {
        CorePayload core = ((ProposalStatePayload) state.getPayload()).getCorePayload();
        return new SetDestinationAfterProposalState(new IdleStatePayload(core, core.getDestinationLatLng(), DEFAULT_ZOOM));
    }

    static State toEditOrigin(State state) {
        CorePayload core = ((ProposalStatePayload) state.getPayload()).getCorePayload();
        return new SetOriginAfterProposalState(new IdleStatePayload(core, core.getOriginLatLng(), DEFAULT_ZOOM));
    }

    /** A new idle state of the class (the after-proposal variants keep their class). */
    static State idle(Class<?> stateClass, IdleStatePayload payload) {
        try {
            return (State) stateClass.getConstructor(IdleStatePayload.class).newInstance(payload);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

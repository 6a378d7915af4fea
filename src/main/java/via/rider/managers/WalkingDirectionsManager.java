/*
 * Fetches walking routes to the pickup and dropoff points and publishes them through two LiveData
 * objects. Each leg has its own in-flight flag, so a request made while one is pending for that
 * leg is dropped rather than queued. Each leg also keeps its own last-clear time, and a response
 * is published only when its destination timestamp is later than that. Errors clear that leg's
 * route and pass auth errors to AuthErrorHandler.
 */
package via.rider.managers;

import androidx.lifecycle.MutableLiveData;

import via.rider.activities.AuthErrorHandler;
import via.rider.activities.BaseActivity2;
import via.rider.frontend.entity.location.LocationPoint;
import via.rider.frontend.error.AuthError;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.WalkingRoute;
import via.rider.repository.WalkingDirectionsRepository;

/**
 * A class that manages the walking directions to the pickup and dropoff points.
 * <p>
 * Prevents multiple concurrent fetching requests
 */
public class WalkingDirectionsManager {
    protected static final ViaLogger logger = ViaLogger.getLogger(WalkingDirectionsManager.class);

    private WalkingDirectionsRepository walkingDirectionsRepository = new WalkingDirectionsRepository();
    private boolean walkingRouteEnabled = false;
    private MutableLiveData<WalkingRoute> pickupRouteLiveData = new MutableLiveData<>();
    private MutableLiveData<WalkingRoute> dropoffRouteLiveData = new MutableLiveData<>();
    private long lastDropoffClearTime;
    private long lastPickupClearTime;
    private boolean dropoffRequestInFlight;
    private boolean pickupRequestInFlight;

    private void onDropoffRouteError(BaseActivity2 activity, APIError error) {
        clearDropoffRoute();
        // The route is cleared so observers get null rather than an old route, and the flag is
        // reset so the next request can go out.
        dropoffRequestInFlight = false;

        if (error instanceof AuthError) {
            AuthErrorHandler.handleAuthError(activity, (AuthError) error);
        }
    }

    private void onDropoffRouteReceived(LocationPoint destination, WalkingRoute walkingDirections) {
        // The flag is reset even when the route is discarded, so a new request is allowed.
        dropoffRequestInFlight = false;
        // For example, if the route was cleared at 1000 ms and the destination was stamped at 900
        // ms, the response arrives but is discarded.
        if (destination.getTimestamp() > lastDropoffClearTime) {
            dropoffRouteLiveData.setValue(walkingDirections);
        }
    }

    private void onPickupRouteError(BaseActivity2 activity, APIError error) {
        clearPickupRoute();
        pickupRequestInFlight = false;

        if (error instanceof AuthError) {
            AuthErrorHandler.handleAuthError(activity, (AuthError) error);
        }
    }

    private void onPickupRouteReceived(LocationPoint destination, WalkingRoute walkingDirections) {
        pickupRequestInFlight = false;
        if (destination.getTimestamp() > lastPickupClearTime) {
            pickupRouteLiveData.setValue(walkingDirections);
        }
    }

    public void clearDropoffRoute() {
        logger.debug("Dropoff Walking Route Clear Request");
        lastDropoffClearTime = System.currentTimeMillis();
        // setValue must be called on the main thread, so clears and the route callbacks that call
        // it must run there.
        dropoffRouteLiveData.setValue(null);
    }

    public void clearPickupRoute() {
        logger.debug("Pickup Walking Route Clear Request");
        lastPickupClearTime = System.currentTimeMillis();
        pickupRouteLiveData.setValue(null);
    }

    public MutableLiveData<WalkingRoute> getDropoffRouteLiveData() {
        return dropoffRouteLiveData;
    }

    public MutableLiveData<WalkingRoute> getPickupRouteLiveData() {
        return pickupRouteLiveData;
    }

    public boolean isWalkingRouteEnabled() {
        return walkingRouteEnabled;
    }

    public void requestDropoffRoute(BaseActivity2 activity, LocationPoint destination) {
        // A request for a new destination while one is pending is ignored, not queued, so the
        // caller must ask again once the first one ends.
        if (dropoffRequestInFlight) {
            return;
        }

        dropoffRequestInFlight = true;
        walkingDirectionsRepository.getWalkingDirections(
                activity,
                destination,
                walkingDirections -> onDropoffRouteReceived(destination, walkingDirections),
                error -> onDropoffRouteError(activity, error)
        );
    }

    public void requestPickupRoute(BaseActivity2 activity, LocationPoint destination) {
        // Same single-request rule as the dropoff leg, tracked separately so both legs can be
        // fetched at once.
        if (pickupRequestInFlight) {
            return;
        }

        pickupRequestInFlight = true;
        walkingDirectionsRepository.getWalkingDirections(
                activity,
                destination,
                walkingDirections -> onPickupRouteReceived(destination, walkingDirections),
                error -> onPickupRouteError(activity, error)
        );
    }

    public void setWalkingRouteEnabled(boolean walkingRouteEnabled) {
        this.walkingRouteEnabled = walkingRouteEnabled;
    }
}

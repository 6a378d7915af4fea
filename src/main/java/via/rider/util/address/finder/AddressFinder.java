package via.rider.util.address.finder;

import android.content.Context;

import bubble.dan.R;

import java.util.HashMap;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.AddressType;
import via.rider.util.MapUtils;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResolverConfig;
import via.rider.util.address.resolver.AddressResult;

/**
 * This class supports finding addresses given location.
 * Override in order to create a different strategy of getting an address
 * See {@link via.rider.util.address.finder.google.GoogleAddressFinder} for example implementation
 */

public abstract class AddressFinder {

    protected static final ViaLogger logger = ViaLogger.getLogger(AddressFinder.class);
    private final Context context;
    private final AddressResolverConfig policy;
    /**
     * Per address type, the request time of the latest result checked; read and written only
     * through the synchronized accessors.
     */
    private HashMap<AddressType, Long> lastRequestTimes = new HashMap<>();

    public AddressFinder(Context context, AddressResolverConfig policy) {
        // The application context is kept, so a finder does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.policy = policy;
    }

    /**
     * Each implementation sets the meaning of the boolean; GoogleAddressFinder reuses its cached
     * result when it is true.
     */
    public abstract void findAddress(AddressResolveRequest request, AddressResultCallback callback, ErrorCallback errorCallback, boolean forceNewAddress);


    private synchronized long getLastRequestTime(AddressType addressType) {
        // A type never seen reads as 0, so its first result is never stale.
        return MapUtils.getOrDefault(lastRequestTimes, addressType, 0L);
    }

    private synchronized void recordRequestTime(AddressResolveRequest request) {
        lastRequestTimes.put(request.getType(), request.getRequestTime());
    }

    /**
     * Falls back to a fixed string per request type instead of a geocoded address.
     */
    protected void sendDefaultAddress(Context context, AddressResolveRequest request, AddressResultCallback callback) {
        final AddressResult address;
        switch (request.getType()) {
            case PICKUP:
                address = new AddressResult(context.getString(R.string.pickup_default_address));
                break;
            case PRESCHEDULED_DROPOFF:
            case DROPOFF:
                address = new AddressResult(context.getString(R.string.dropoff_default_address));
                break;
            case FAVORITE:
                address = new AddressResult(context.getString(R.string.favorites_marker_location));
                break;
            // Any other type still reaches the callback, with a null address.
            default:
                address = null;
        }

        callback.onAddressFound(address);
    }

    protected Context getContext() {
        return context;
    }

    protected boolean checkNetwork(AddressResolveRequest request, ErrorCallback errorCallback) {
        boolean connected = ConnectivityUtils.isConnected(context);
        // With no errorCallback, the offline case shows only in the return value.
        if (!connected && errorCallback != null) {
            errorCallback.onError(new RuntimeException("Network is unavailable"));
        }
        return connected;
    }

    /**
     * The purpose of this check is to prevent race conditions.
     * When a result is received, check to see when the address find request was started. If it was started before a result was already successfully serviced,
     * then we should ignore the result to avoid overwriting a newer result with an older one.
     * This is done per type: dropoff, pickup, pre-scheduled dropoff
     *
     * @param request the address find request whose result was received
     */
    protected boolean isStaleResult(AddressResolveRequest request) {
        // When the policy turns the check off, every result counts as fresh.
        if (policy.shouldDropStaleResults()) {
            long lastResultTime = getLastRequestTime(request.getType());

            // Example: after a result requested at 200, one requested at 150 is dropped; a request
            // at exactly 200 is kept.
            if (request.getRequestTime() < lastResultTime) {
                logger.debug("shouldIgnoreResult: Dropping AddressFinder result that was requested at " + request.getRequestTime());
                return true;
            }

            // The time is stored only for a result that is kept, so it never moves backwards.
            recordRequestTime(request);
        }
        logger.debug("shouldIgnoreResult: AddressFinder should use the newest result");
        return false;
    }

}

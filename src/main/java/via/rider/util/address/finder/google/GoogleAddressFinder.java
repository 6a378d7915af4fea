/*
 * Resolves an address query with a Google geocode request, using the AddressFinder base for the
 * network check, stale-result filter and default addresses. findAddress first checks connectivity,
 * then either replays the last successful result or cancels any request in flight and sends a new
 * one. The response handler clears the in-flight reference and drops results that isStaleResult
 * rejects. On OK it caches and delivers the address; on any other status it delivers the per-type
 * default and reports an exception built from the status. One instance holds a single request and
 * a single cached result, and every caller of that instance shares them.
 */
package via.rider.util.address.finder.google;

import android.content.Context;

import bubble.dan.R;

import via.rider.frontend.entity.google.Status;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.google.GoogleGeocodeRequest;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.AddressEntity;
import via.rider.util.address.finder.AddressFinder;
import via.rider.util.address.finder.AddressResultCallback;
import via.rider.util.address.finder.ErrorCallback;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResolverConfig;
import via.rider.util.address.resolver.AddressResult;

public class GoogleAddressFinder extends AddressFinder {

    /**
     * Read once from a string resource and sent with every geocode request.
     */
    private final String apiKey;

    /**
     * The geocode request still in flight, or null once its response or error has arrived.
     */
    private RiderBaseRequest request;
    /**
     * Last OK result. It is cleared whenever a new request is sent, so preferCached only replays
     * the address from the most recent lookup that succeeded.
     */
    private AddressResult cachedAddress;

    public GoogleAddressFinder(Context context, AddressResolverConfig policy) {
        super(context, policy);
        this.apiKey = context.getString(R.string.string_google_roads_key);
    }

    @Override
    public void findAddress(AddressResolveRequest resolveRequest, AddressResultCallback callback, ErrorCallback errorCallback, boolean preferCached) {
        // checkNetwork has already reported the offline case to errorCallback when errorCallback is non-null.
        if (!checkNetwork(resolveRequest, errorCallback)) {
            AddressFinder.logger.warning("There's no internet connection" + resolveRequest.getRequestTime());
            return;
        }
        // Replay path: the callback fires at once, with no network call and no staleness check.
        if (preferCached && cachedAddress != null) {
            callback.onAddressFound(cachedAddress);
        } else {
            // only the latest geocode request is kept running
            if (request != null) request.cancel();
            // Cleared before sending, so a later preferCached call cannot return an older address
            // while this query is pending or after it fails.
            cachedAddress = null;

            request = new GoogleGeocodeRequest(resolveRequest.getQuery(), apiKey)
                    .createRequest(
                            response -> onGeocodeResponse(resolveRequest, callback, errorCallback, response),
                            apiError -> onGeocodeError(errorCallback, apiError)
                    );
            request.send();
        }
    }

    private void onGeocodeResponse(AddressResolveRequest request, AddressResultCallback callback, ErrorCallback errorCallback, GoogleGeocodeResponse response) {
        this.request = null;
        // Staleness is checked before the response is read; a dropped result calls neither
        // callback.
        if (!isStaleResult(request)) {
            Status status = response.getStatus();
            AddressEntity addressEntity = null;

            if (status != null) {
                addressEntity = response.getAddressEntity();
                if (addressEntity != null) {
                    AddressFinder.logger.debug("GoogleAddressFinder Result " + status.name() + ": " + addressEntity.getDefaultAddress());
                } else {
                    AddressFinder.logger.debug("GoogleAddressFinder Result " + status.name() + ": null");
                }
            }
            // A null status also falls into the failure branch, where GeocodeErrorFactory reports
            // it as UNKNOWN_ERROR.
            if (status == Status.OK) {
                callback.onAddressFound(cachedAddress = new AddressResult(addressEntity));
            } else {
                // The default goes out before the error, so a typed request can get both a default
                // address and an error. An untyped request gets only the error.
                if (request.getType() != null) {
                    sendDefaultAddress(getContext(), request, callback);
                }
                if (errorCallback != null) {
                    errorCallback.onError(GeocodeErrorFactory.createException(status));
                }
            }
        }
    }

    private void onGeocodeError(ErrorCallback errorCallback, APIError apiError) {
        this.request = null;
        // Unlike a response, an API error skips the staleness check and sends no default address.
        if (errorCallback != null) errorCallback.onError(apiError.fillInStackTrace());
    }

}

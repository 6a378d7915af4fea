/*
 * Fixes the host for the rider requests and offers two ways to fill params. The short constructor
 * sets only the path, reply type and listeners; the long one also puts whoAmI, cityId and
 * clientDetails.
 */
package via.rider.frontend.request;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A request to the rider backend, at the server base URL setting. Most requests carry the rider's
 * credentials, the city and the client details.
 */
public abstract class RiderBaseRequest<T> extends BaseRequest<T> {

    protected RiderBaseRequest(String path, Class<T> responseClass, ResponseListener<T> listener, ErrorListener errorListener) {
        super(path, responseClass, listener, errorListener);
    }

    protected RiderBaseRequest(String path, WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, Class<T> responseClass,
                               ResponseListener<T> listener, ErrorListener errorListener) {
        // Java requires the this(...) call to come first. The three shared keys are then put, each
        // one even when null.
        this(path, responseClass, listener, errorListener);
        params.put("whoAmI", whoAmI);
        params.put("cityId", cityId);
        params.put("clientDetails", clientDetails);
    }

    @Override
    protected String getBaseUrl() {
        // Read from the app's string resources on every call, with no caching, so the host never
        // comes from params.
        return ViaRiderApplication.getInstance().getString(R.string.default_server_base_url);
    }
}

/*
 * Targets a Google web API rather than the rider backend. The parent's short constructor carries
 * no identity, city or client details, and the base URL comes from a string resource. The class is
 * package-private, so only this package's builders create it.
 */
package via.rider.frontend.request.google;

import java.util.Map;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** A request to Google's web APIs, sent to the Google web API base URL setting. */
class GoogleWebApiRequest<T> extends RiderBaseRequest<T> {

    GoogleWebApiRequest(String path, Class<T> responseClass, Map<String, Object> parameters,
                        ResponseListener<T> listener, ErrorListener errorListener) {
        super(path, responseClass, listener, errorListener);
        // putAll copies the map's entries, so later changes to the builder's own map don't reach
        // this request.
        params.putAll(parameters);
    }

    @Override
    protected String getBaseUrl() {
        return ViaRiderApplication.getInstance().getString(R.string.google_web_api_base_url);
    }
}

package via.rider.frontend.request.google;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Geocoding: the query is the web API's own ("latlng=LAT,LNG" to find the address of a point,
 * "address=TEXT" to find places by text, "place_id=ID" for one place; values URL-encoded).
 */
public class GoogleGeocodeRequest {
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public GoogleGeocodeRequest(String query, String apiKey) {
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            try {
                if (equals > 0) parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        parameters.put("key", apiKey);
    }

    public RiderBaseRequest<GoogleGeocodeResponse> createRequest(ResponseListener<GoogleGeocodeResponse> listener, ErrorListener errorListener) {
        return new GoogleWebApiRequest<>("maps/api/geocode/json", GoogleGeocodeResponse.class, parameters, listener, errorListener);
    }
}

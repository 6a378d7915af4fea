/*
 * Prepares a roads web API query for one point. The constructor fixes the path, the interpolate
 * flag and the key read from app resources. Each createRequest call logs the tag and point, then
 * wraps the same parameters in a new GoogleWebApiRequest.
 */
package via.rider.frontend.request.google;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.response.GoogleSnapToRoadResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;

/** Snaps a point onto the nearest road (roads web API); the tag names the caller in the log. */
public class SnapToRoadRequest {
    private static final ViaLogger logger = ViaLogger.getLogger(SnapToRoadRequest.class);
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private final String tag;

    public SnapToRoadRequest(LatLng origin, boolean interpolate, String tag) {
        this.tag = tag;
        // The path is "lat,lng" built from the doubles' default string form. For example, 40.7 and
        // -74.0 give "40.7,-74.0", and only this one point is sent.
        parameters.put("path", origin.latitude + "," + origin.longitude);
        parameters.put("interpolate", interpolate);
        // The key is read from resources once, at construction, so the application instance must
        // already exist when this runs.
        parameters.put("key", ViaRiderApplication.getInstance().getString(R.string.string_google_roads_key));
    }

    public RiderBaseRequest<GoogleSnapToRoadResponse> createRequest(ResponseListener<GoogleSnapToRoadResponse> listener, ErrorListener errorListener) {
        logger.debug("snap to road for " + tag + ": " + parameters.get("path"));
        return new GoogleWebApiRequest<>("v1/snapToRoads", GoogleSnapToRoadResponse.class, parameters, listener, errorListener);
    }
}

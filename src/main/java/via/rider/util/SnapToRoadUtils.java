/*
 * Snaps one coordinate to the nearest road through a SnapToRoadRequest and reports the result to a
 * listener. A missing listener throws. A missing origin is reported through onError and returns
 * null without any request. Otherwise the request is sent at once and returned to the caller.
 */
package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.google.SnapToRoadRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

public final class SnapToRoadUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(SnapToRoadUtils.class);

    public interface SnapToRoadListener {
        void onSnapped(LatLng location);
        void onError(Exception e);
    }

    public static RiderBaseRequest snapToRoad(final LatLng origin, final String tag, final SnapToRoadListener listener) {
        if (listener == null) {
            logger.error("ISnapToRoadListener must be declared");
            throw new IllegalStateException("ISnapToRoadListener must be declared");
        }

        // origin is mandatory
        if (origin == null) {
            String error =  "Origin point must be declared";
            logger.error(error);
            listener.onError(new APIError(error));
            return null;
        }

        RiderBaseRequest request = new SnapToRoadRequest(origin, true, tag)
                .createRequest(response -> {
                            logger.debug("GoogleSnapToRoadResponse: " + response);
                            // Only the first snapped point is used; a null or empty point list is
                            // reported as an APIError.
                            if (response != null
                                    && response.getSnappedPoints() != null
                                    && !response.getSnappedPoints().isEmpty()
                                    && response.getSnappedPoints().get(0) != null ) {
                                listener.onSnapped(LatLngUtils.toLatLng(response.getSnappedPoints().get(0).getLocation()));

                            } else {
                                listener.onError(new APIError("response doesn't have all required fields"));
                            }
                        },
                        error -> {
                            logger.debug("GoogleSnapToRoadResponse: onErrorResponse: " + error);
                            // Request errors go to the listener as they arrive.
                            listener.onError(error);
                        });

        request.send();

        // Already sent by this point, so callers hold it only for follow-up work such as
        // cancelling it.
        return request;
    }
}

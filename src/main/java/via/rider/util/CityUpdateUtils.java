/*
 * Builds a city lookup for a location and sends it. When a city is found it is saved through
 * CityRepository, and when the lookup fails a warning is logged. Either way, the optional callback
 * hears the outcome as true or false.
 */
package via.rider.util;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.GetCityRequest;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CityRepository;

/** Makes the city at a location the rider's current city. */
public class CityUpdateUtils {
    private static final ViaLogger logger = ViaLogger.getLogger(CityUpdateUtils.class);

    /** The callback (optional) hears whether a city was found at the location. */
    public static GetCityRequest updateCity(Long currentCityId, ActionCallback<Boolean> callback, WhoAmI whoAmI, ClientInfo clientDetails, LatLng location) {
        // The request carries the rider's identity, the current city id and the client details
        // along with the location.
        GetCityRequest request = new GetCityRequest(whoAmI, currentCityId, clientDetails, location, city -> {
            // The city is saved before the callback hears true.
            new CityRepository(ViaRiderApplication.getInstance()).save(city);
            if (callback != null) callback.call(true);
        }, error -> {
            logger.warning("no city at " + location + ": " + error.getMessage());
            // A null callback is skipped in both handlers, so callers may pass none.
            if (callback != null) callback.call(false);
        });
        request.send();
        // The request is already sent when the caller receives it.
        return request;
    }
}

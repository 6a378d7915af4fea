package via.rider.util.address.finder.google;

import via.rider.frontend.entity.google.Status;
import via.rider.infra.logging.ViaLogger;

/**
 * This class helps create proper exceptions when google fails to geocode
 */
class GeocodeErrorFactory {

    private static final ViaLogger logger = ViaLogger.getLogger(GeocodeErrorFactory.class);

    /**
     * Given a status, it returns the appropriate exception
     *
     * @param status the status returned in the response
     * @return appropriate exception
     */

    static RuntimeException createException(Status status) {
        if (status != null) {
            // Known statuses are only logged here; the exception message is built the same way for
            // all of them.
            switch (status) {
                case OVER_QUERY_LIMIT:
                    logger.error("Query quota exceeded error in google predictions web api");
                    break;
                case REQUEST_DENIED:
                    logger.error("Request denied in google predictions web api");
                    break;
                case ZERO_RESULTS:
                    logger.error("Zero results from google predictions web api for type address");
                    break;
                case INVALID_REQUEST:
                    logger.error("Invalid Request for url");
                    break;
                case UNKNOWN_ERROR:
                    logger.error("Unknown Error");
                    break;
                // Other statuses, OK included, are not logged but still produce an exception.
                default:
                    break;
            }
            return new RuntimeException("Google Geocode Failed with " + status.name());
        }
        // A null status is reported as UNKNOWN_ERROR in the message.
        logger.error("Unknown Error");
        return new RuntimeException("Google Geocode Failed with UNKNOWN_ERROR");
    }
}

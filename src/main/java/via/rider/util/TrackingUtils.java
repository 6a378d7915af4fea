package via.rider.util;

import com.forter.mobile.fortersdk.models.TrackType;

import via.rider.infra.logging.ViaLogger;

/**
 * Rider actions for fraud prevention (a type and a label), recorded to the app's log.
 */
public final class TrackingUtils {
    private static final ViaLogger logger = ViaLogger.getLogger(TrackingUtils.class);

    private TrackingUtils() {
    }

    public static void track(TrackType type, String label) {
        logger.info(type + " " + label);
    }
}

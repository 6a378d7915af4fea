package via.rider.tracking;

import via.rider.infra.logging.ViaLogger;

/**
 * Records each analytics log (its name and parameters) to the app's log.
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static final ViaLogger logger = ViaLogger.getLogger(AnalyticsTracker.class);

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackAnalyticsLog(AnalyticsLog log) {
        logger.info(log.getName() + " " + log.getParameters());
    }
}

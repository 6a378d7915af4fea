package via.rider;

import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;
import via.rider.util.address.resolver.AddressResult;

/** Reports address lookups (the raw request, and what it resolved to) to the app's log for diagnosis. */
public class ErrorReporter {
    private static final ViaLogger logger = ViaLogger.getLogger(ErrorReporter.class);
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void reportRawData(AddressType type) {
        logger.info("address lookup for " + type + " without a resolved address");
    }

    public void reportResolved(AddressType type, AddressResult result) {
        logger.info("address lookup for " + type + " resolved to " + result);
    }
}

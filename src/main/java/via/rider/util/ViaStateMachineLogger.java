/*
 * Adapts the state machine library's ILogger to ViaLogger, mapping d, e, i and w to debug, error,
 * info and warning. The tag argument is dropped because every message goes through one logger
 * created for this class.
 */
package via.rider.util;

import via.rider.infra.logging.ViaLogger;
import via.statemachine.logging.ILogger;

public class ViaStateMachineLogger implements ILogger {

    private final ViaLogger logger;

    public ViaStateMachineLogger(){
        logger = ViaLogger.getLogger(ViaStateMachineLogger.class);
    }

    @Override
    public void d(String tag, String message) {
        logger.debug(message);
    }

    @Override
    public void e(String tag, String message) {
        logger.error(message);
    }

    @Override
    public void i(String tag, String message) {
        logger.info(message);
    }

    @Override
    public void w(String tag, String message) {
        logger.warning(message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        logger.warning(message, throwable);
    }
}

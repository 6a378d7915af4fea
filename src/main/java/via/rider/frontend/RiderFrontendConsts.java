/*
 * Holds one constant: a default timeout of 30000 milliseconds, or 30 seconds.
 */
package via.rider.frontend;

public class RiderFrontendConsts {
    public static final long DEFAULT_TIMEOUT_IN_MILLIS = 30000L;
}

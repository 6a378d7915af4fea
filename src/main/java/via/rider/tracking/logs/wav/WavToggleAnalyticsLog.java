/*
 * Records the enabled flag and whether the toggle came from sign-up, each as "true" or "false".
 */
package via.rider.tracking.logs.wav;

import via.rider.tracking.AnalyticsLog;

public class WavToggleAnalyticsLog extends AnalyticsLog {
    public WavToggleAnalyticsLog(boolean enabled, boolean fromSignUp) {
        super("wav_toggle");
        put("enabled", enabled);
        put("from_sign_up", fromSignUp);
    }
}

/*
 * Records two flags, sign-up and shown, as "true" or "false" under the wav_message event.
 */
package via.rider.tracking.logs.events;

import via.rider.tracking.AnalyticsLog;

public class WavMessageLog extends AnalyticsLog {
    public WavMessageLog(boolean isSignUp, boolean isShown) {
        super("wav_message");
        put("sign_up", isSignUp);
        put("shown", isShown);
    }
}

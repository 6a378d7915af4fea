/*
 * Records a verification button tap, with the button name, the phone verification flow and the
 * source.
 */
package via.rider.analytics.logs.authentication;

import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.AnalyticsLog;

public class ButtonClickAnalyticsLog extends AnalyticsLog {
    public ButtonClickAnalyticsLog(String button, PhoneVerificationFlow flow, String source) {
        super("verification_button_click");
        put("button", button);
        put("flow", flow);
        put("source", source);
    }
}

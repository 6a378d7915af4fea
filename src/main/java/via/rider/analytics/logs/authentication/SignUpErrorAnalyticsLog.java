/*
 * Records a failed sign-up, with the error's simple class name as error_type and a message.
 */
package via.rider.analytics.logs.authentication;

import via.rider.infra.frontend.error.APIError;
import via.rider.tracking.AnalyticsLog;

public class SignUpErrorAnalyticsLog extends AnalyticsLog {
    public SignUpErrorAnalyticsLog(APIError error) {
        super("sign_up_error");
        put("error_type", error.getClass().getSimpleName());
        // The frontend error is preferred, and getMessage is used only when it is null.
        put("error_message", error.getFrontendError() != null ? error.getFrontendError() : error.getMessage());
    }
}

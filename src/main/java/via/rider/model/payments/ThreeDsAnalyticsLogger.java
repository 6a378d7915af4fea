/*
 * Collects what is known of a 3DS payment through its setters and attaches all of it to each
 * analytics event it sends. The setters may be called in any order, before or between events. Each
 * event carries the values as they stand at the moment it is tracked, so a value set after an
 * event does not appear in that event.
 */
package via.rider.model.payments;

import via.rider.tracking.AnalyticsLog;
import via.rider.tracking.AnalyticsTracker;

/** Logs the steps of a 3DS verification with what is known of the payment so far. */
public class ThreeDsAnalyticsLogger {
    private final String paymentAction;
    private String amount;
    private boolean hasClientToken;
    /**
     * Boxed, so it stays null until setPaymentActionAvailable is called, while hasClientToken
     * starts as false.
     */
    private Boolean paymentActionAvailable;

    public ThreeDsAnalyticsLogger(String paymentAction) {
        this.paymentAction = paymentAction;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setClientToken(String clientToken) {
        // Only whether a non-empty token was given is kept, never the token itself; null and ""
        // both count as no token.
        hasClientToken = clientToken != null && !clientToken.isEmpty();
    }

    public void setPaymentActionAvailable(boolean paymentActionAvailable) {
        this.paymentActionAvailable = paymentActionAvailable;
    }

    public void onVerificationStarted() {
        track("3ds_verification_started");
    }

    public void onActionStarted() {
        track("3ds_action_started");
    }

    private void track(String event) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AnalyticsLog(event) {
            {
                put("payment_action", paymentAction);
                put("amount", amount);
                put("has_client_token", hasClientToken);
                put("action_available", paymentActionAvailable);
            }
        });
    }
}

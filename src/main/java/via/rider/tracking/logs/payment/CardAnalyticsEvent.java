package via.rider.tracking.logs.payment;

import android.os.SystemClock;

import via.rider.tracking.AnalyticsLog;

/**
 * A card action whose outcome and duration (from creation to markCompleted) are known only when its request ends.
 */
public class CardAnalyticsEvent extends AnalyticsLog {
    private final long startedAt = SystemClock.elapsedRealtime();

    public CardAnalyticsEvent(String lastFourDigits, boolean isCommuterBenefit, String cardName, String paymentMethodType) {
        super("delete_card");
        put("last_four_digits", lastFourDigits);
        put("commuter_benefit", isCommuterBenefit);
        put("card_name", cardName);
        put("pm_type", paymentMethodType);
    }

    public void markCompleted() {
        put("duration_ms", SystemClock.elapsedRealtime() - startedAt);
    }

    public void setSuccess(boolean success) {
        put("result", success ? "success" : "fail");
    }
}

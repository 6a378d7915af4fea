package via.rider.tracking.logs.payment;

import android.os.SystemClock;

import via.rider.tracking.AnalyticsLog;

/**
 * A card action whose outcome and duration (from creation to markCompleted) are known only when its request ends.
 */
public class CardAnalyticsEvent extends AnalyticsLog {
    private final long startedAt = SystemClock.elapsedRealtime();

    public CardAnalyticsEvent(String lastFourDigits, boolean isCommuterBenefit, String cardName, String paymentMethodType) {
        this("delete_card", lastFourDigits, isCommuterBenefit, cardName);
        put("pm_type", paymentMethodType);
    }

    protected CardAnalyticsEvent(String name, String lastFourDigits, boolean isCommuterBenefit, String cardName) {
        super(name);
        put("last_four_digits", lastFourDigits);
        put("commuter_benefit", isCommuterBenefit);
        put("card_name", cardName);
    }

    public void markCompleted() {
        put("duration_ms", SystemClock.elapsedRealtime() - startedAt);
    }

    public void setSuccess(boolean success) {
        put("result", success ? "success" : "fail");
    }
}

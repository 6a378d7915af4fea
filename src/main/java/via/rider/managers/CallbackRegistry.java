package via.rider.managers;

import via.rider.listeners.CardFlowCallback;

/** Holds the callback of the payment page now open (one at a time), for that page to report to. */
public class CallbackRegistry {
    private static final CallbackRegistry instance = new CallbackRegistry();
    private CardFlowCallback cardFlowCallback;

    public static CallbackRegistry getInstance() {
        return instance;
    }

    public void setCardFlowCallback(CardFlowCallback callback) {
        cardFlowCallback = callback;
    }

    public CardFlowCallback getCardFlowCallback() {
        return cardFlowCallback;
    }
}

// Stand-in for Braintree Android v3 (payment SDK, not served here): a card's nonce with its 3DS outcome.
package com.braintreepayments.api.models;

public class CardNonce extends PaymentMethodNonce {
    private final ThreeDSecureInfo threeDSecureInfo;

    public CardNonce(String nonce, boolean liabilityShiftPossible) {
        super(nonce);
        threeDSecureInfo = new ThreeDSecureInfo(liabilityShiftPossible);
    }

    public ThreeDSecureInfo getThreeDSecureInfo() {
        return threeDSecureInfo;
    }
}

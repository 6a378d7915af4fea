// Stand-in for Braintree Android v3 (payment SDK, not served here): what a 3DS lookup found.
package com.braintreepayments.api.models;

public class ThreeDSecureInfo {
    private final boolean liabilityShiftPossible;

    public ThreeDSecureInfo(boolean liabilityShiftPossible) {
        this.liabilityShiftPossible = liabilityShiftPossible;
    }

    public boolean isLiabilityShiftPossible() {
        return liabilityShiftPossible;
    }
}

// Stand-in for Braintree Android v3 (payment SDK, not served here): the answer of a 3DS lookup.
package com.braintreepayments.api.models;

public class ThreeDSecureLookup {
    private final CardNonce cardNonce;

    public ThreeDSecureLookup(CardNonce cardNonce) {
        this.cardNonce = cardNonce;
    }

    public CardNonce getCardNonce() {
        return cardNonce;
    }
}

// Stand-in for Braintree Android v3 (payment SDK, not served here): a 3DS verification of a nonce for an amount.
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {
    private String versionRequested;
    private String nonce;
    private String amount;

    public ThreeDSecureRequest versionRequested(String versionRequested) {
        this.versionRequested = versionRequested;
        return this;
    }

    public ThreeDSecureRequest nonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public ThreeDSecureRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getNonce() {
        return nonce;
    }
}

// Stand-in for Braintree Android v3 (payment SDK, not served here): a local (bank) payment of an amount.
package com.braintreepayments.api.models;

public class LocalPaymentRequest {
    private String paymentType;
    private String amount;
    private String currencyCode;

    public LocalPaymentRequest paymentType(String paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    public LocalPaymentRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public LocalPaymentRequest currencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }
}

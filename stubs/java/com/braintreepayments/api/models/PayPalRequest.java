// Stand-in for Braintree Android v3 (payment SDK, not served here): a PayPal billing agreement request.
package com.braintreepayments.api.models;

public class PayPalRequest {
    private boolean shippingAddressRequired;
    private String billingAgreementDescription;

    public PayPalRequest shippingAddressRequired(boolean shippingAddressRequired) {
        this.shippingAddressRequired = shippingAddressRequired;
        return this;
    }

    public PayPalRequest billingAgreementDescription(String description) {
        this.billingAgreementDescription = description;
        return this;
    }
}

// Stand-in for Braintree Android v3's PayPal (payment SDK, not served here): the billing-agreement sheet.
package com.braintreepayments.api;

import com.braintreepayments.api.models.PayPalRequest;

public class PayPal {
    public static final int BILLING_AGREEMENT_REQUEST_CODE = 13591;

    public static void requestBillingAgreement(BraintreeFragment fragment, PayPalRequest request) {
        fragment.answer(BILLING_AGREEMENT_REQUEST_CODE);
    }
}

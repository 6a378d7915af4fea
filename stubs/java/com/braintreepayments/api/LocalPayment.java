// Stand-in for Braintree Android v3's LocalPayment (payment SDK, not served here): starts a local (bank)
// payment, then approves it; declined unless a test sets a result on BraintreeFragment.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.LocalPaymentRequest;

public class LocalPayment {
    public static final int LOCAL_PAYMENT_REQUEST_CODE = 13596;

    public static void startPayment(BraintreeFragment fragment, LocalPaymentRequest request, BraintreeResponseListener<LocalPaymentRequest> listener) {
        if (BraintreeFragment.approved()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(request));
        } else {
            fragment.answer(LOCAL_PAYMENT_REQUEST_CODE);
        }
    }

    public static void approvePayment(BraintreeFragment fragment, LocalPaymentRequest request) {
        fragment.answer(LOCAL_PAYMENT_REQUEST_CODE);
    }
}

// Stand-in for Braintree Android v3's GooglePayment (payment SDK, not served here). Google Pay is not
// ready unless a test sets readyToPay (null: the readiness check never answers); lastRequest is what
// the payment sheet was shown.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.GooglePaymentRequest;

public class GooglePayment {
    public static final int REQUEST_CODE = 13593;
    public static Boolean readyToPay = false;
    public static GooglePaymentRequest lastRequest;

    public static void isReadyToPay(BraintreeFragment fragment, BraintreeResponseListener<Boolean> listener) {
        Boolean answer = readyToPay;
        if (answer != null) new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(answer));
    }

    public static void requestPayment(BraintreeFragment fragment, GooglePaymentRequest request) {
        lastRequest = request;
        fragment.answer(REQUEST_CODE);
    }
}

// Stand-in for Braintree Android v3 (payment SDK, not served here): told a payment's error.
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener extends BraintreeListener {
    void onError(Exception error);
}

// Stand-in for Braintree Android v3 (payment SDK, not served here): told that the rider closed a payment screen.
package com.braintreepayments.api.interfaces;

public interface BraintreeCancelListener extends BraintreeListener {
    void onCancel(int requestCode);
}

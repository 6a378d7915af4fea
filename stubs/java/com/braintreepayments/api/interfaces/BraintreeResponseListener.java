// Stand-in for Braintree Android v3 (payment SDK, not served here): a one-value answer.
package com.braintreepayments.api.interfaces;

public interface BraintreeResponseListener<T> {
    void onResponse(T t);
}

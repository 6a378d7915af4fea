// Stand-in for Braintree Android v3 (payment SDK, not served here): the listener type a BraintreeFragment takes.
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}

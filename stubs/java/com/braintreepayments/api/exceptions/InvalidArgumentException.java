// Stand-in for Braintree Android v3 (payment SDK, not served here): an invalid client token.
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}

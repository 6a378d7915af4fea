// Stand-in for Braintree Android v3 (payment SDK, not served here): the gateway's refusal, with its HTTP status (422 for a declined payment).
package com.braintreepayments.api.exceptions;

public class ErrorWithResponse extends Exception {
    private final int statusCode;

    public ErrorWithResponse(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

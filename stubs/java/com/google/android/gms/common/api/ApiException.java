// Stand-in for Google Play services (com.google.android.gms.common.api.ApiException): a failed call and its
// status code (e.g. 12501: sign-in cancelled, 12500: sign-in failed).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

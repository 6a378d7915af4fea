// Stand-in for Adyen's client-side encryption library (not served here): a field that could not be encrypted (bad key).
package com.adyen.checkout.cse;

public class EncryptionException extends RuntimeException {
    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}

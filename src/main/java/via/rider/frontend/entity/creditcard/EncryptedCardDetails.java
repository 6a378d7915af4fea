/*
 * Holds the four encrypted card fields as opaque strings. They are set once in the constructor and
 * only read back, with no encryption or decryption here.
 */
package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

/** A card's fields, each encrypted with the processor's public key (client-side encryption). */
public class EncryptedCardDetails implements Serializable {
    private String encryptedNumber;
    private String encryptedSecurityCode;
    private String encryptedExpiryMonth;
    private String encryptedExpiryYear;

    /**
     * Arguments are stored as given, with no null or format checks. Their order is number,
     * security code, expiry month, expiry year, so two swapped strings still compile.
     */
    public EncryptedCardDetails(String encryptedNumber, String encryptedSecurityCode, String encryptedExpiryMonth,
                                String encryptedExpiryYear) {
        this.encryptedNumber = encryptedNumber;
        this.encryptedSecurityCode = encryptedSecurityCode;
        this.encryptedExpiryMonth = encryptedExpiryMonth;
        this.encryptedExpiryYear = encryptedExpiryYear;
    }

    public String getEncryptedNumber() {
        return encryptedNumber;
    }

    public String getEncryptedSecurityCode() {
        return encryptedSecurityCode;
    }

    public String getEncryptedExpiryMonth() {
        return encryptedExpiryMonth;
    }

    public String getEncryptedExpiryYear() {
        return encryptedExpiryYear;
    }
}

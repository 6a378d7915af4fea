package via.rider.frontend.entity.payment;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.EncryptedCardDetails;

/**
 * The payment method a request pays with: its type and what the provider gave for it, a nonce (or token)
 * or a card encrypted on the device.
 */
public class PaymentMethod implements Serializable {
    private String nonce;
    private PaymentMethodType paymentMethodType;
    private EncryptedCardDetails encryptedCardDetails;

    public PaymentMethod() {
    }

    public PaymentMethod(String nonce, PaymentMethodType paymentMethodType) {
        this.nonce = nonce;
        this.paymentMethodType = paymentMethodType;
    }

    public PaymentMethod(EncryptedCardDetails encryptedCardDetails, PaymentMethodType paymentMethodType) {
        this.encryptedCardDetails = encryptedCardDetails;
        this.paymentMethodType = paymentMethodType;
    }

    public String getNonce() {
        return nonce;
    }

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public EncryptedCardDetails getEncryptedCardDetails() {
        return encryptedCardDetails;
    }
}

package via.rider.frontend.entity.payment;

import java.io.Serializable;

import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.creditcard.CreditCardDetails;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;

/** A payment method being added: its type and what the provider or web form gave for it. */
public class PaymentMethodForInit implements Serializable {
    private PaymentMethodType paymentMethod;
    private String paymentMethodNonce;
    private String voucherCode;
    private CreditCardDetails creditCardDetails;

    public PaymentMethodForInit() {
    }

    public PaymentMethodForInit(PaymentMethodType paymentMethod, String paymentMethodNonce) {
        this.paymentMethod = paymentMethod;
        this.paymentMethodNonce = paymentMethodNonce;
        if (PaymentMethodType.VOUCHER.equals(paymentMethod)) voucherCode = paymentMethodNonce;
    }

    /** What the payment flow gave for a new method, with the last four digits and postal code of the card typed (if one was). */
    public PaymentMethodForInit(PaymentMethod method, CreditCardData card) {
        this(method.getPaymentMethodType(), method.getNonce());
        if (card != null) {
            creditCardDetails = new CreditCardDetails(new ViewableCardDetails(card.getCardNumber().getLastFourDigits(), card.getPostalCode()),
                    method.getEncryptedCardDetails());
        }
    }

    public PaymentMethodType getPaymentMethod() {
        return paymentMethod;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public CreditCardDetails getCreditCardDetails() {
        return creditCardDetails;
    }
}

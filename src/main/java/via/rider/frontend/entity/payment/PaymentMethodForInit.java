package via.rider.frontend.entity.payment;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.CreditCardDetails;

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

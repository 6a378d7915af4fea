package via.rider.frontend.entity.payment;

import java.io.Serializable;

/** A payment method type that the rider's city accepts. */
public class PaymentMethodInfo implements Serializable {
    private PaymentMethodType paymentMethodType;

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }
}

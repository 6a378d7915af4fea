package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;

/** The saved payment method, its card details and the server's message for the rider. */
public class AddEditCreditCardResponse implements Serializable {
    private String message;
    private PaymentMethodDetails paymentMethodDetails;
    private ViewableCardDetails creditCard;

    public String getMessage() {
        return message;
    }

    public PaymentMethodDetails getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    public ViewableCardDetails getCreditCard() {
        return creditCard;
    }
}

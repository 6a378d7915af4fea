package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

/** The rider's payment methods after one was removed, and the server's message for the rider. */
public class DefaultCreditCardResponse {
    private List<PaymentMethodDetails> paymentMethodDetails;
    private String message;

    public List<PaymentMethodDetails> getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    public String getMessage() {
        return message;
    }
}

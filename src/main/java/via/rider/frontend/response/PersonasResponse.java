package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.Personas;

/** The rider's profiles after a change, and the payment methods marked by the current profile's default. */
public class PersonasResponse {
    private Personas personas;
    private List<PaymentMethodDetails> paymentMethodDetails;
    private String message;

    public Personas getPersonas() {
        return personas;
    }

    public List<PaymentMethodDetails> getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    public String getMessage() {
        return message;
    }
}

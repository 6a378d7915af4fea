/*
 * Wraps the rider's history as a list of payment events, returned uncopied by its getter.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.history.PaymentEvent;

/** The rider's history, newest first. */
public class GetRideHistoryResponse {
    private List<PaymentEvent> paymentEvents;

    public List<PaymentEvent> getPaymentEvents() {
        return paymentEvents;
    }
}

/*
 * Bundles what a payment check needs before booking: the payment request, the action the payment
 * is for, a source string and whether the ride is prescheduled. Every field is final and set once
 * in the constructor, so an instance never changes after it is built.
 */
package via.rider.model;

import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.model.payments.PaymentRequest;

/** What the screen must verify the payment method for before booking: amount, action and source. */
public class PaymentVerificationPayload {
    private final PaymentRequest paymentRequest;
    private final PaymentAction paymentAction;
    /**
     * Passed through unchanged; this class neither reads nor checks it.
     */
    private final String source;
    private final boolean preschedule;

    public PaymentVerificationPayload(PaymentRequest paymentRequest, PaymentAction paymentAction, String source, boolean preschedule) {
        this.paymentRequest = paymentRequest;
        this.paymentAction = paymentAction;
        this.source = source;
        this.preschedule = preschedule;
    }

    public PaymentRequest getPaymentRequest() {
        return paymentRequest;
    }

    public PaymentAction getPaymentAction() {
        return paymentAction;
    }

    public String getSource() {
        return source;
    }

    public boolean isPreschedule() {
        return preschedule;
    }
}

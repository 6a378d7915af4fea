package via.rider.frontend.entity.payment;

/** Whether a new rider must add a payment method before riding. */
public enum BillingType {
    NONE, PAYMENT_METHOD
}

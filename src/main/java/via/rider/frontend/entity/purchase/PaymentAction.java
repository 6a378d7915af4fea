package via.rider.frontend.entity.purchase;

/** What a payment is for; the backend prepares the payment info for it. */
public enum PaymentAction {
    ADD_PAYMENT_METHOD, PURCHASE_CREDIT, FIRST_RECURRING_PURCHASE_CREDIT, PURCHASE_TICKET, PURCHASE_RIDE
}

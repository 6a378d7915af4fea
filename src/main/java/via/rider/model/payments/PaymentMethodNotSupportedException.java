package via.rider.model.payments;

/** The provider cannot do this for the payment method. */
public class PaymentMethodNotSupportedException extends Exception {
}

/*
 * Callbacks that a payment methods list fires on its host: add a method, open promo codes, or
 * edit, set as default or remove the method on one row.
 */
package via.rider.listeners;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

/** The actions of the payment methods list. */
public interface PaymentMethodActionListener {
    void onAddPaymentMethod();

    void onPromoCodesClicked();

    void onEditPaymentMethod(PaymentMethodDetails paymentMethod);

    void onSetDefaultPaymentMethod(PaymentMethodDetails paymentMethod);

    void onRemovePaymentMethod(PaymentMethodDetails paymentMethod);
}

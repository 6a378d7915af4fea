/*
 * Keeps the payment method list in memory only. Both update paths go through setPaymentMethods,
 * which copies the list and turns null into an empty one, so readers never get null.
 */
package via.rider.repository;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;

/** The rider's payment methods as the last account or card reply listed them. */
public class PaymentStateRepository {
    private List<PaymentMethodDetails> paymentMethods = new ArrayList<>();

    public List<PaymentMethodDetails> getPaymentMethods() {
        // Returns the internal list itself, so a caller that changes it changes the repository's
        // state.
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethodDetails> paymentMethods) {
        this.paymentMethods = paymentMethods == null ? new ArrayList<>() : new ArrayList<>(paymentMethods);
    }

    /** The method marked default; null when there is none. */
    public PaymentMethodDetails getDefaultPaymentMethod() {
        // The first method flagged default wins, in list order; an empty list gives null.
        for (PaymentMethodDetails method : paymentMethods) {
            if (method.isDefault()) return method;
        }
        return null;
    }

    public void updateFromAccount(GetAccountResponse account) {
        // A missing account or rider account clears the list rather than keeping the old one.
        setPaymentMethods(account == null || account.getRiderAccount() == null ? null : account.getRiderAccount().getPaymentMethodDetails());
    }

    public void updateFromCardResponse(DefaultCreditCardResponse response) {
        // Unlike updateFromAccount, this needs a non-null response.
        setPaymentMethods(response.getPaymentMethodDetails());
    }
}

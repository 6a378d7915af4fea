/*
 * Read-only reply the sign-up flow reads once the account details pass. Each field answers one
 * remaining step, and because the class is Serializable the whole object can be stored or passed
 * along as it is.
 */
package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.payment.BillingType;
import via.rider.infra.frontend.entity.InfraWebVerificationState;

/** The new account's details are acceptable; what sign-up still needs (phone check, payment, a web check). */
public class CheckNewAccountValidResponse implements Serializable {
    /**
     * This is a primitive, so it reads false when the reply leaves it out.
     */
    private boolean shouldVerifyPhone;
    private BillingType billingType;
    private InfraWebVerificationState webViewState;
    /**
     * Texts shown above and below the card entry; nothing in this class formats them.
     */
    private String aboveCreditCardText;
    private String belowCreditCardText;
    private String braintreePublicKey;

    public boolean isShouldVerifyPhone() {
        return shouldVerifyPhone;
    }

    public BillingType getBillingType() {
        return billingType;
    }

    public InfraWebVerificationState getWebViewState() {
        return webViewState;
    }

    public String getAboveCreditCardText() {
        return aboveCreditCardText;
    }

    public String getBelowCreditCardText() {
        return belowCreditCardText;
    }

    public String getBraintreePublicKey() {
        return braintreePublicKey;
    }
}

/*
 * Holds the rider's account. The profile, the payment methods and the email verification state
 * have setters and can be replaced in place. The referral code, balance, subscription and
 * activation flag can only be read. Every field except activated may be null if never filled.
 */
package via.rider.frontend.entity.rider;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.verification.EmailVerificationState;

/** The rider's account as the service holds it. */
public class RiderAccount implements Serializable {
    private RiderProfile riderProfile;
    private String referralCode;
    private List<PaymentMethodDetails> paymentMethodDetails;
    private AccountBalance accountBalance;
    private ActiveSubscription activeSubscription;
    /**
     * Primitive, so an unfilled value reads as false rather than null.
     */
    private boolean activated;
    private EmailVerificationState emailVerificationState;

    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    /**
     * Swaps in a whole new profile object; code that kept the old profile does not see the change.
     */
    public void setRiderProfile(RiderProfile riderProfile) {
        this.riderProfile = riderProfile;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public List<PaymentMethodDetails> getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    /**
     * Stores the list reference as given, so later changes to that list show through
     * getPaymentMethodDetails.
     */
    public void setPaymentMethodDetails(List<PaymentMethodDetails> paymentMethodDetails) {
        this.paymentMethodDetails = paymentMethodDetails;
    }

    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    public ActiveSubscription getActiveSubscription() {
        return activeSubscription;
    }

    public boolean getActivated() {
        return activated;
    }

    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }

    /**
     * Replaces the verification state held by this account object only.
     */
    public void setEmailVerificationState(EmailVerificationState emailVerificationState) {
        this.emailVerificationState = emailVerificationState;
    }
}

/*
 * Gathers, through setters, what the payment page needs, and build packs it into an Intent for
 * WebVerificationActivity. The setters may come in any order. setActivity and
 * setWebVerificationResponse must come before build, because build reads the URL, title, redirect
 * URL and allowed domains from the response and uses the activity as the intent's context. Any
 * value left unset goes in as its default: null for objects and false for signUp.
 */
package via.rider.navigation;

import android.app.Activity;
import android.content.Intent;

import via.rider.activities.WebVerificationActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.response.WebVerificationResponse;

/** Builds the intent of the payment page (WebVerificationActivity) for the page the backend gave. */
public class CardEditRequestBuilder {
    private Activity activity;
    private WebVerificationResponse response;
    private RiderInfo riderInfo;
    private BillingType billingType;
    private AccessFromScreenEnum accessFromScreen;
    private boolean signUp;
    /**
     * Boxed, so an unset profile goes into the intent as a null extra rather than 0.
     */
    private Long personaId;
    /**
     * Null when a new method is added rather than an existing one edited.
     */
    private PaymentMethodDetails originalPaymentMethod;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebVerificationResponse(WebVerificationResponse response) {
        this.response = response;
    }

    public void setRiderInfo(RiderInfo riderInfo) {
        this.riderInfo = riderInfo;
    }

    public void setBillingType(BillingType billingType) {
        this.billingType = billingType;
    }

    public void setAccessFromScreen(AccessFromScreenEnum accessFromScreen) {
        this.accessFromScreen = accessFromScreen;
    }

    public void setSignUp(boolean signUp) {
        this.signUp = signUp;
    }

    /** The profile the new method is added to. */
    public void setPersonaId(Long personaId) {
        this.personaId = personaId;
    }

    /** The method the page replaces (when editing one). */
    public void setOriginalPaymentMethod(PaymentMethodDetails originalPaymentMethod) {
        this.originalPaymentMethod = originalPaymentMethod;
    }

    /**
     * Each key is a literal string that names the screen class reading it. The receiving screen
     * looks each extra up under the same string, so a key changed on one side only is silently
     * lost.
     */
    public Intent build() {
        return new Intent(activity, WebVerificationActivity.class)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", response.getUrl())
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", response.getTitle())
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", response.getSuccessRedirectUrl())
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", response.getJavaScriptAllowedDomains())
                .putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", riderInfo)
                .putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", billingType)
                .putExtra("via.rider.activities.WebVerificationActivity.EXTRA_ACCESS_FROM_SCREEN", accessFromScreen)
                .putExtra("via.rider.activities.WebVerificationActivity.EXTRA_SIGN_UP", signUp)
                .putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", personaId)
                .putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", originalPaymentMethod);
    }
}

/*
 * Records one billing outcome as a fixed set of parameters; the longer constructor builds the same
 * base record through the shorter one and then adds three more. Every value passes through
 * String.valueOf, so nulls appear as "null" and booleans as "true" or "false".
 */
package via.rider.tracking.logs.billing;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.tracking.AnalyticsLog;

/**
 * The outcome of adding a payment method (at sign-up or from billing). paymentDetails is the card's last four digits
 * or the voucher code.
 */
public class BillingAnalyticsLog extends AnalyticsLog {
    public BillingAnalyticsLog(boolean isWebPaymentProcessor, boolean isCommuterBenefit, String result, String type,
                               String requestType, String errorCode, String paymentDetails, String origin,
                               AccessFromScreenEnum accessFromScreen, String screen, boolean threeDsVerified,
                               boolean hasBillingZip, String billingZip) {
        super("billing");
        put("web_payment_processor", isWebPaymentProcessor);
        put("commuter_benefit", isCommuterBenefit);
        put("result", result);
        put("type", type);
        put("request_type", requestType);
        put("error_code", errorCode);
        put("payment_details", paymentDetails);
        put("origin", origin);
        // accessFromScreen must not be null, since its getValue is called here.
        put("access_from_screen", accessFromScreen.getValue());
        put("screen", screen);
        put("three_ds_verified", threeDsVerified);
        put("has_billing_zip", hasBillingZip);
        // The zip is written even when hasBillingZip is false; nothing here ties the two together.
        put("billing_zip", billingZip);
    }

    public BillingAnalyticsLog(boolean isWebPaymentProcessor, boolean isCommuterBenefit, String result, String type,
                               String requestType, String errorCode, String lastFourDigits, String voucherCode,
                               String origin, String screen, String paymentMethodType, boolean threeDsVerified,
                               AccessFromScreenEnum accessFromScreen, boolean isSignUp, boolean hasBillingZip,
                               String billingZip) {
        // lastFourDigits fills payment_details, so the voucher code is recorded only under
        // voucher_code; the argument order here differs from the other constructor's.
        this(isWebPaymentProcessor, isCommuterBenefit, result, type, requestType, errorCode, lastFourDigits, origin,
                accessFromScreen, screen, threeDsVerified, hasBillingZip, billingZip);
        put("voucher_code", voucherCode);
        put("payment_method_type", paymentMethodType);
        put("sign_up", isSignUp);
    }
}

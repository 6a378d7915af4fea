/*
 * Handles the result of adding or editing a payment method from the billing screens. On failure it
 * logs a "Fail" billing event, hides the loading view, logs the error and then routes it. Auth
 * errors go to AuthErrorHandler and all others go to the activity's error dialog. On success it
 * logs a "Success" event and puts the saved card, the original card and the edit flag into a
 * result Intent. It then closes the activity with RESULT_OK, so the calling screen can read them.
 */
package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModel;

import via.rider.activities.BaseActivity2;
import via.rider.activities.AuthErrorHandler;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

/**
 * Holds no fields, so each call depends only on its arguments.
 */
public class AddEditPaymentViewModel extends ViewModel {

    // region public methods
    public void onPaymentError(
            final BaseActivity2 context, final APIError error, final PaymentMethodForInit paymentMethodForInit,
            final PaymentMethodInfo paymentMethod, final View loadingView,
            final String currentScreenId, final AccessFromScreenEnum accessFromScreen) {

        // Each value that may be missing is read through ObjectUtils.resolveOrElse with a fallback
        // of false, "" or the text "null". error.getFrontendError() is read directly, so error
        // must be non-null.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(
                false,
                ObjectUtils.resolveOrElse(() ->
                        paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false),
                "Fail",
                "onError",
                "server",
                error.getFrontendError(),
                PaymentMethodType.VOUCHER.equals(ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getPaymentMethod(), null)) ?
                        ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getVoucherCode(), "") :
                        "",
                "Billing",
                accessFromScreen,
                currentScreenId,
                true,
                ObjectUtils.resolveOrElse(() ->
                                !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()),
                        false),
                ObjectUtils.resolveOrElse(() ->paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(),
                        "null")
        ));

        // The loading view is hidden before the error is handled, so the dialog or auth flow does
        // not sit under a spinner.
        loadingView.setVisibility(View.GONE);
        ViaLogger.getLogger(context.getClass()).error(
                context.getClass().getSimpleName(),
                error
        );

        // An AuthError is passed to the auth handler instead of the normal error dialog.
        if (error instanceof AuthError) {
            AuthErrorHandler.handleAuthError(context, (AuthError) error);
        } else {
            context.showErrorDialog(error, null);
        }
    }

    public void onCreditCardSaved(
            final BaseActivity2 context, AddEditCreditCardResponse response,
            boolean isEdit, PaymentMethodDetails originCard, String currentScreenId,
            boolean threeDsVerified, AccessFromScreenEnum accessFromScreen) {

        // The success event logs the last four card digits where the failure event logs a voucher
        // code. The billing-zip flag is true only when the zip is non-empty.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(
                false,
                ObjectUtils.resolveOrElse(() -> response.getCreditCard().isCommuterBenefit(), false),
                "Success",
                "onSuccess",
                "",
                "",
                ObjectUtils.resolveOrElse(() -> response.getCreditCard().getLastFourDigits(), ""),
                "Billing",
                accessFromScreen,
                currentScreenId,
                threeDsVerified,
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(response.getCreditCard().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> response.getCreditCard().getBillingZip(),
                        "null")
        ));

        final Intent result = new Intent();
        // The card and the original card are added only when present. A new card has no original,
        // so that extra is left out.
        if (response != null) {
            result.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD", response);
        }
        if (originCard != null) {
            result.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD", originCard);
        }
        // The edit flag is added in every case, so the caller can tell an add from an edit even
        // without the other extras.
        result.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", isEdit);
        // The result must be set before finish() so the launching activity receives RESULT_OK and
        // the Intent.
        context.setResult(Activity.RESULT_OK, result);
        context.finish();
    }
    // endregion
}

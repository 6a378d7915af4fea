/*
 * Implements the payment provider contract on top of the Braintree Android SDK, turning card,
 * PayPal, Google Pay and local (NRCC) payment flows into RxJava Singles that emit a nonce string.
 * Each flow wraps its SDK call in Single.create. It builds a BraintreeFragment from the client
 * token carried by the PaymentInfo Single, attaches a listener that bridges SDK callbacks to the
 * emitter, then starts the SDK request. 3DS verification follows the same pattern when the amount
 * is positive. BraintreeFragments left on the activity are removed on initialization, after the
 * Google Pay readiness check, and when a nonce fails.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.LocalPayment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.LocalPaymentRequest;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.android.gms.wallet.TransactionInfo;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import via.rider.activities.BaseActivity2;
import via.rider.components.braintree.nonce.DeviceDataCollector;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentResult;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.payment.callbacks.NonceCallback;
import via.rider.util.GooglePayUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.RxUtils;

/**
 * Obtained through getInstance. Its only fields are the logger, the shared instance and a timeout,
 * so each request builds its own fragment and listener.
 */
public class BraintreePaymentProvider implements PaymentProvider {

    private ViaLogger log = ViaLogger.getLogger(BraintreePaymentProvider.class);
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static BraintreePaymentProvider instance;
    /**
     * Bound, in milliseconds, on the Google Pay readiness check. It is passed to
     * RxUtils.withTimeoutOrDefault together with FALSE as the default value.
     */
    private static final Long timeoutMillis = 5000L;

    /**
     * Fragment removal runs only when the Completable is subscribed. onErrorComplete turns any
     * exception from the fragment transaction into completion, so initialization never fails.
     */
    @Override
    public Completable initialize(final BaseActivity2 activity) {
        return Completable.fromAction(() -> cleanUpFragments(activity))
                .onErrorComplete();
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.BRAINTREE;
    }

    /**
     * Only CREDIT_CARD and PAYPAL produce a nonce, and only those paths subscribe to
     * paymentInfoSingle, through flatMap, to get the client token. Every other type errors with
     * PaymentMethodNotSupportedException without touching paymentInfoSingle. creditCardData is
     * read only on the card path.
     */
    @Override
    public Single<String> getPaymentString(final BaseActivity2 activity, final PaymentMethodType paymentType, final CreditCardData creditCardData, final PaymentCallback paymentCallback, final Single<PaymentInfo> paymentInfoSingle) {
        log.debug("getPaymentStringForPaymentMethod start");
        switch (paymentType) {
            case CREDIT_CARD:
                log.debug("getPaymentStringForPaymentMethod, payment method is credit card, getting nonce");
                return paymentInfoSingle.flatMap(paymentInfo -> createCreditCardNonceSingle(activity, creditCardData, paymentInfo));
            case PAYPAL:
                log.debug("getPaymentStringForPaymentMethod, payment method is paypal, getting nonce");
                return paymentInfoSingle.flatMap(paymentInfo -> createPaypalNonceSingle(activity, paymentInfo));
            default:
                log.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentType));
                return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * Matches getPaymentString: the two types that yield a Braintree nonce report NONCE, and every
     * other type reports NONE.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        switch (paymentMethodType) {
            case CREDIT_CARD:
            case PAYPAL:
                return PaymentIdType.NONCE;
            default:
                return PaymentIdType.NONE;
        }
    }

    /**
     * True only for cards and Google Pay. PayPal and NRCC are handled by getPaymentString and
     * requestPaymentNonce but return false here.
     */
    @Override
    public boolean supportsPaymentMethod(@NonNull PaymentMethodType paymentMethodType) {
        return (PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ||
                PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType));
    }

    /**
     * Google Pay needs an asynchronous readiness check. CASH, OPAL_PAY, VOUCHER and NRCC are
     * addable only while ProfileUtils reports them absent, so adding the same type a second time
     * gives false. Cards and PayPal are always addable, and any other type gives false.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(final BaseActivity2 activity, final PaymentMethodType paymentMethodType, final Single<PaymentInfo> paymentInfoSingle) {
        log.debug("canAddPaymentMethod start");
        switch (paymentMethodType) {
            case GOOGLE_PAY:
                log.debug("canAddPaymentMethod, type is GOOGLE_PAY, checking with Braintree");
                return canAddGooglePay(activity, paymentInfoSingle);
            case CASH:
            case OPAL_PAY:
            case VOUCHER:
            case NRCC:
                log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !ProfileUtils.isPaymentMethodAdded(paymentMethodType)));
                return Single.just(!ProfileUtils.isPaymentMethodAdded(paymentMethodType));
            case CREDIT_CARD:
                log.debug("canAddPaymentMethod, type is CREDIT_CARD, return true");
                return Single.just(Boolean.TRUE);
            case PAYPAL:
                log.debug("canAddPaymentMethod, type is PAYPAL, return true");
                return Single.just(Boolean.TRUE);
            default:
                log.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentMethodType));
                return Single.just(Boolean.FALSE);
        }
    }

    /**
     * Waits for PaymentInfo and then delegates to verifyWith3ds, which skips the SDK entirely when
     * the amount is not positive.
     */
    @Override
    public Single<String> verifyThreeDs(BaseActivity2 activity, String payload, ThreeDsAnalyticsLogger analyticsLogger, Single<PaymentInfo> paymentInfoSingle, boolean skipVerification) {
        return paymentInfoSingle.flatMap(paymentInfo -> verifyWith3ds(payload, analyticsLogger, activity, paymentInfo));
    }

    /**
     * There is no redirect step here: the payload is wrapped as it is, with the other two
     * PaymentResult fields left null.
     */
    @Override
    public Single<PaymentResult> getRedirectDetails(BaseActivity2 baseActivity, String payload) {
        return Single.just(new PaymentResult(payload, null, null));
    }

    /**
     * Covers the two flows that start from a PaymentRequest or from PaymentInfo rather than from
     * entered card data. Any type other than GOOGLE_PAY and NRCC errors immediately, without
     * subscribing to paymentInfoSingle.
     */
    @Override
    public Single<String> requestPaymentNonce(BaseActivity2 activity, PaymentRequest paymentRequest, PaymentMethodType paymentType, Single<PaymentInfo> paymentInfoSingle) {
        log.debug("requestPaymentNonce start");
        if (PaymentMethodType.GOOGLE_PAY.equals(paymentType)) {
            log.debug("requestPaymentNonce, payment type is GOOGLE_PAY");
            return paymentInfoSingle.flatMap(paymentInfo -> createGooglePayNonceSingle(activity, paymentRequest, paymentInfo));
        } else if (PaymentMethodType.NRCC.equals(paymentType)) {
            log.debug("requestPaymentNonce, payment type is NRCC");
            return paymentInfoSingle.flatMap(paymentInfo -> createNrccNonceSingle(activity, paymentInfo));
        } else {
            log.debug("requestPaymentNonce, payment type is NOT GOOGLE_PAY, return an error");
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * This provider never asks to skip 3DS; verifyWith3ds decides from the amount instead.
     */
    @Override
    public Single<Boolean> isSkip3dsRequired(Single<PaymentInfo> paymentInfoSingle) {
        return Single.just(Boolean.FALSE);
    }

    /**
     * If Google Pay is already on the profile, no SDK query is made. Otherwise the answer comes
     * from the readiness check, which first needs the client token from PaymentInfo.
     */
    private Single<Boolean> canAddGooglePay(final BaseActivity2 activity, final Single<PaymentInfo> paymentInfoSingle) {
        if (!ProfileUtils.isPaymentMethodAdded(PaymentMethodType.GOOGLE_PAY)) {
            log.debug("isGooglePayAvailable, google pay is NOT already added, checking");
            return paymentInfoSingle.flatMap(paymentInfo -> checkGooglePayAvailability(activity, paymentInfo));
        } else {
            log.debug("isGooglePayAvailable, google pay is already added, return false");
            return Single.just(Boolean.FALSE);
        }
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseActivity2 activity, CreditCardData creditCardData, Single<PaymentInfo> paymentInfoSingle) {
        return null;
    }

    /**
     * Adapter for the flatMap in getPaymentString that pulls the client token out of PaymentInfo.
     */
    private SingleSource createPaypalNonceSingle(final BaseActivity2 activity, final PaymentInfo paymentInfo) throws Exception {
        return requestPaypalNonceSingle(activity, paymentInfo.getClientToken());
    }

    private SingleSource createCreditCardNonceSingle(final BaseActivity2 activity, CreditCardData creditCardData, final PaymentInfo paymentInfo) throws Exception {
        return requestCreditCardNonceSingle(activity, creditCardData, paymentInfo.getClientToken());
    }

    /**
     * Starts the PayPal billing-agreement flow with no shipping address required and an empty
     * description. The listener is attached before requestBillingAgreement, with device data
     * collection on, so the SDK result reaches the emitter. An invalid client token makes
     * newInstance throw InvalidArgumentException, which is logged and sent to the emitter as an
     * error.
     */
    private void requestPaypalNonce(final BaseActivity2 activity, String clientToken, final SingleEmitter emitter) throws Exception {
        com.braintreepayments.api.models.PayPalRequest payPalRequest = new PayPalRequest();
        payPalRequest.shippingAddressRequired(false);
        payPalRequest.billingAgreementDescription("");

        try {
            BraintreeFragment braintreeFragment = com.braintreepayments.api.BraintreeFragment.newInstance(activity, clientToken);
            setNonceListenerToNonceEmitter(braintreeFragment, true, emitter, activity);
            log.debug("getPaypalNonce, request billing agreement with Braintree");
            PayPal.requestBillingAgreement(braintreeFragment, payPalRequest);
        } catch (InvalidArgumentException e) {
            log.error("getPaypalNonce failes", e);
            emitter.tryOnError(e);
        }
    }

    /**
     * The timeout wrapper is given FALSE for the case where the readiness callback does not arrive
     * within timeoutMillis. doOnEvent logs whichever outcome occurs, a value or an error.
     */
    private SingleSource checkGooglePayAvailability(final BaseActivity2 activity, final PaymentInfo paymentInfo) throws Exception {
        return RxUtils.withTimeoutOrDefault(Single.create(emitter -> checkGooglePayReadiness(activity, paymentInfo, emitter)), Boolean.FALSE, timeoutMillis, TimeUnit.MILLISECONDS)
                .doOnEvent((value, exc) -> onGooglePayAvailabilityError(value, exc));
    }

    /**
     * Runs on the SDK callback. Fragments are removed before the value is emitted, so the
     * readiness check leaves no BraintreeFragment on the activity.
     */
    private void onGooglePayAvailabilityChecked(BaseActivity2 activity, SingleEmitter emitter, Boolean value) {
        log.debug("isGooglePayAvailable isReadyToPayWithGoogle() = " + value + " , IS_DEBUG = false");
        cleanUpFragments(activity);
        emitter.onSuccess(value);
    }

    /**
     * The fragment exists only to query the SDK. If the token is invalid, newInstance throws
     * inside Single.create and the Single errors.
     */
    private void checkGooglePayReadiness(final BaseActivity2 activity, final PaymentInfo paymentInfo, final SingleEmitter emitter) throws Exception {
        BraintreeFragment braintreeFragment = com.braintreepayments.api.BraintreeFragment.newInstance(activity, paymentInfo.getClientToken());
        GooglePayment.isReadyToPay(braintreeFragment, value -> onGooglePayAvailabilityChecked(activity, emitter, value));
    }

    private SingleSource createGooglePayNonceSingle(final BaseActivity2 activity, final PaymentRequest paymentRequest, final PaymentInfo paymentInfo) throws Exception {
        return verifyByUserAndRequestGooglePayNonceSingle(activity, paymentInfo.getClientToken(), paymentRequest);
    }

    /**
     * Deferred until subscription, so each subscriber creates its own fragment and payment
     * request.
     */
    private Single<String> verifyByUserAndRequestGooglePayNonceSingle(final BaseActivity2 activity, final String clientToken, final PaymentRequest paymentRequest) {
        log.debug("verifyByUserAndRequestGooglePayNonce start");
        return Single.create(emitter -> requestGooglePayNonce(activity, clientToken, paymentRequest, emitter));
    }

    /**
     * Device data is not collected for Google Pay (false). The listener is set before
     * requestPayment so that the resulting nonce or failure reaches the emitter.
     */
    private void requestGooglePayNonce(final BaseActivity2 activity, final String clientToken, final PaymentRequest paymentRequest, final SingleEmitter emitter) throws Exception {
        BraintreeFragment braintreeFragment = com.braintreepayments.api.BraintreeFragment.newInstance(activity, clientToken);
        setNonceListenerToNonceEmitter(braintreeFragment, false, emitter, activity);
        log.debug("verifyByUserAndRequestGooglePayNonce, request payment with Braintree");
        GooglePayment.requestPayment(braintreeFragment, buildGooglePaymentRequest(paymentRequest));
    }

    /**
     * The price in cents goes through GooglePayUtils.formatPrice and the currency through
     * GooglePayUtils.toCurrencyCode. Only transaction info is set on the request.
     */
    private GooglePaymentRequest buildGooglePaymentRequest(final PaymentRequest paymentRequest) {
        log.debug("getGooglePaymentRequest preparePaymentRequest(); price = " + paymentRequest.getPriceInCents() + " currency = " + paymentRequest.getCurrency() + " is price final " + paymentRequest.isPriceFinal());
        // Google Pay total price status: 3 = final, 2 = estimated
        TransactionInfo.Builder transactionInfo = TransactionInfo.newBuilder()
                .setTotalPrice(GooglePayUtils.formatPrice(paymentRequest.getPriceInCents()))
                .setTotalPriceStatus(paymentRequest.isPriceFinal() ? 3 :
                        2)
                .setCurrencyCode(GooglePayUtils.toCurrencyCode(paymentRequest.getCurrency()));

        GooglePaymentRequest googlePaymentRequest = new GooglePaymentRequest();
        googlePaymentRequest.transactionInfo(transactionInfo.build());
        return googlePaymentRequest;
    }

    /**
     * A null payload falls back to the nonce already held in PaymentInfo. The analytics logger
     * gets the amount, the token and a start event before the branch is chosen, so both outcomes
     * are recorded.
     */
    private SingleSource verifyWith3ds(String payload, ThreeDsAnalyticsLogger analyticsLogger, BaseActivity2 activity, PaymentInfo paymentInfo) throws Exception {
        payload = (null == payload) ? paymentInfo.getNonce() : payload;
        analyticsLogger.setAmount(paymentInfo.getAmount());
        analyticsLogger.setClientToken(paymentInfo.getClientToken());
        analyticsLogger.onVerificationStarted();

        // The amount is a string of cents: "150" runs 3DS, while "0" or "-20" returns the payload
        // unchanged. A null or non-numeric amount makes parseDouble throw, and the enclosing
        // flatMap turns that into an error.
        if (isPositiveAmount(paymentInfo.getAmount())) {
            log.info("verifyWith3ds: amount is " + paymentInfo.getAmount() + " performing 3ds verification");
            BraintreeFragment braintreeFragment = createBraintreeFragment(activity, paymentInfo.getClientToken());
            analyticsLogger.onActionStarted();
            return verify3dSecureSingle(braintreeFragment, payload, paymentInfo.getAmount(), analyticsLogger, activity);
        }

        log.info("verifyWith3ds: amount is " + paymentInfo.getAmount() + " skipping 3ds verification");
        return Single.just(payload);
    }

    /**
     * Delegates to the SDK's DataCollector. The callback receives the collected device-data
     * string, which setNonceListener forwards in place of the collector's own value.
     */
    private void collectDeviceData(BraintreeFragment braintreeFragment, @NonNull BraintreeResponseListener<String> callback) {
        DataCollector.collectDeviceData(braintreeFragment, callback);
    }

    private SingleSource createNrccNonceSingle(final BaseActivity2 activity, final PaymentInfo paymentInfo) throws Exception {
        return requestDebitCardNonceSingle(activity, paymentInfo);
    }

    /**
     * Wrapper over newInstance; a bad client token surfaces as InvalidArgumentException to the
     * caller.
     */
    private BraintreeFragment createBraintreeFragment(final BaseActivity2 activity, String clientToken) throws InvalidArgumentException {
        return com.braintreepayments.api.BraintreeFragment.newInstance(activity, clientToken);
    }

    /**
     * Requests 3DS version 2 and converts the amount from cents to decimal form, so "1999" becomes
     * "19.99".
     */
    private ThreeDSecureRequest createThreeDSecureRequest(String payload, String amount) {
        ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest();
        threeDSecureRequest.versionRequested("2");
        threeDSecureRequest.nonce(payload);
        threeDSecureRequest.amount(convertCentsToDollars(amount));
        return threeDSecureRequest;
    }

    /**
     * Deferred until subscription; the Single resolves only when the nonce listener fires, not
     * when the lookup returns.
     */
    private Single<String> verify3dSecureSingle(BraintreeFragment braintreeFragment, String payload, String amount, ThreeDsAnalyticsLogger analyticsLogger, BaseActivity2 activity) {
        return Single.create(emitter -> lookup3dSecure(payload, amount, braintreeFragment, activity, analyticsLogger, emitter));
    }

    /**
     * The nonce listener is attached before performVerification, so the verified nonce or the
     * failure reaches the emitter. The lookup callback does not finish the Single;
     * handle3dSecureLookup has to call continuePerformVerification to reach the final result.
     */
    private void lookup3dSecure(String payload, String amount, BraintreeFragment braintreeFragment, BaseActivity2 activity, ThreeDsAnalyticsLogger analyticsLogger, SingleEmitter emitter) throws Exception {
        ThreeDSecureRequest request = createThreeDSecureRequest(payload, amount);
        setNonceListenerToNonceEmitter(braintreeFragment, false, emitter, activity);
        log.debug("get3dSecureNonce, request billing agreement with Braintree");
        ThreeDSecure.performVerification(braintreeFragment, request, (request2, threeDSecureLookup) -> {
            handle3dSecureLookup(analyticsLogger, braintreeFragment, request2, threeDSecureLookup);
        });
    }

    /**
     * Whether a liability shift is possible is only reported to analytics; verification continues
     * in every case. FALSE is the fallback given to ObjectUtils.resolveOrElse for when the nested
     * getters cannot supply a value.
     */
    private void handle3dSecureLookup(ThreeDsAnalyticsLogger analyticsLogger, BraintreeFragment braintreeFragment, ThreeDSecureRequest request, ThreeDSecureLookup threeDSecureLookup) {
        Boolean threeDsNeeded = ObjectUtils.resolveOrElse(() -> threeDSecureLookup.getCardNonce().getThreeDSecureInfo().isLiabilityShiftPossible(), Boolean.FALSE);
        log.debug(String.format("get3dSecureNonce, threeDsNeeded = %1$s, lookup  = %2$s", threeDsNeeded, threeDSecureLookup));

        analyticsLogger.setPaymentActionAvailable(threeDsNeeded);
        ThreeDSecure.continuePerformVerification(braintreeFragment, request, threeDSecureLookup);
    }

    /**
     * Divides by 100 and formats with at most two decimals and a dot separator, whatever the
     * device locale. For example, "1250" gives "12.5", "1000" gives "10" and "1234" gives "12.34".
     * If parsing throws because the input is null or non-numeric, the input is logged and returned
     * unchanged.
     */
    private String convertCentsToDollars(String amountInCents) {
        try {
            double amount = Double.parseDouble(amountInCents) / 100.0;
            String amountDecimalFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(amount);
            log.debug("amount: " + amount + ", amountInCents: " + amountInCents + ", amountDecimalFormat" + amountDecimalFormat);
            return amountDecimalFormat;
        } catch (Exception e) {
            log.error(String.format("Failed to convert %1$s from cents to dollars", amountInCents), e);
            return amountInCents;
        }
    }

    private Single<String> requestCreditCardNonceSingle(final BaseActivity2 activity, final CreditCardData creditCardData, final String clientToken) {
        return Single.create(emitter -> tokenizeCreditCard(creditCardData, activity, clientToken, emitter));
    }

    /**
     * Only a positive amount starts the local payment flow. Otherwise the nonce already in
     * PaymentInfo is returned, with "" as the fallback given to resolveOrElse. The amount is
     * parsed before Single.create, so a bad amount throws inside the caller's flatMap.
     */
    private Single<String> requestDebitCardNonceSingle(final BaseActivity2 activity, final PaymentInfo paymentInfo) {
        if (isPositiveAmount(paymentInfo.getAmount())) {
            log.debug("getDebitCardNonce start");
            return Single.create(emitter -> requestDebitCardNonce(paymentInfo, activity, emitter));
        } else {

            log.info("getDebitCardNonce: amount is " + paymentInfo.getAmount() + " skipping LocalPaymentRequest");
            return Single.just(ObjectUtils.resolveOrElse(() -> paymentInfo.getNonce(), ""));
        }
    }

    /**
     * The check is strictly greater than zero, so "0" is false. Double.parseDouble throws
     * NullPointerException on null and NumberFormatException on non-numeric text, and the
     * exception propagates to the caller.
     */
    private boolean isPositiveAmount(String amount) {
        Double amountAsDouble = Double.parseDouble(amount);
        return 0 < amountAsDouble;
    }

    /**
     * Amount, currency name and payment type must all be non-empty; otherwise
     * TechnicalIssueException is emitted and no fragment is created. Once the SDK starts the local
     * payment, its callback calls approveDebitPayment straight away. The nonce arrives later
     * through the listener, without device data.
     */
    private void requestDebitCardNonce(final PaymentInfo paymentInfo, final BaseActivity2 activity, final SingleEmitter emitter) throws Exception {
        if (isNullOrEmpty(paymentInfo.getAmount()) || isNullOrEmpty(paymentInfo.getCurrencyName()) || isNullOrEmpty(paymentInfo.getPaymentType())) {
            emitter.tryOnError(new TechnicalIssueException());
        } else {
            BraintreeFragment braintreeFragment = createBraintreeFragment(activity, paymentInfo.getClientToken());
            setNonceListenerToNonceEmitter(braintreeFragment, false, emitter, activity);
            log.debug("getDebitCardNonce, request payment with Braintree");

            LocalPaymentRequest transactionRequest = new LocalPaymentRequest();
            transactionRequest.paymentType(paymentInfo.getPaymentType());
            transactionRequest.amount(convertCentsToDollars(paymentInfo.getAmount()));
            transactionRequest.currencyCode(paymentInfo.getCurrencyName());
            LocalPayment.startPayment(braintreeFragment, transactionRequest, transactionRequest1 -> approveDebitPayment(braintreeFragment, transactionRequest1));
        }
    }

    /**
     * Called from the startPayment callback with the request the SDK hands back, and passes that
     * request to the approval step.
     */
    private void approveDebitPayment(BraintreeFragment braintreeFragment, LocalPaymentRequest transactionRequest) {
        log.debug("getDebitCardNonce approvePayment start");
        LocalPayment.approvePayment(braintreeFragment, transactionRequest);
    }

    /**
     * The CardBuilder is filled outside the try, so a missing card field throws out of
     * Single.create and becomes an error on the Single. Only InvalidArgumentException from a bad
     * client token is caught here. Device data is collected after the card nonce is created,
     * before the emitter receives it.
     */
    private void tokenizeCreditCard(final CreditCardData creditCardData, final BaseActivity2 activity, String clientToken, final SingleEmitter emitter) throws Exception {
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(creditCardData.getCardNumber().getNumber())
                .expirationMonth(creditCardData.getExpiration().getMonth())
                .expirationYear(creditCardData.getExpiration().getYear())
                .cvv(creditCardData.getCvv().toString())
                .postalCode(creditCardData.getPostalCode().toString());
        try {
            BraintreeFragment braintreeFragment = com.braintreepayments.api.BraintreeFragment.newInstance(activity, clientToken);
            setNonceListenerToNonceEmitter(braintreeFragment, true, emitter, activity);
            log.debug("getCreditCardNonce, tokenize credit card with Braintree");
            com.braintreepayments.api.Card.tokenize(braintreeFragment, cardBuilder);
        } catch (InvalidArgumentException e) {
            log.error("getCreditCardNonce fails", e);
            emitter.tryOnError(e);
        }
    }

    private Single<String> requestPaypalNonceSingle(final BaseActivity2 activity, final String clientToken) {
        return Single.create(emitter -> requestPaypalNonce(activity, clientToken, emitter));
    }

    /**
     * doOnEvent calls this for both outcomes, and RxUtils.logResult receives either the value or
     * the error.
     */
    private void onGooglePayAvailabilityError(Boolean value, Throwable exc) throws Exception {
        RxUtils.logResult(log, "isGooglePayAvailable", "isGooglePayAvailable", value, exc);
    }

    private void cleanUpFragments(BaseActivity2 activity) {
        removeBraintreeFragments(activity);
    }

    /**
     * True for both null and "".
     */
    private static boolean isNullOrEmpty(final String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * All BraintreeFragments are queued in a single transaction. It is committed only while the
     * fragment manager is not destroyed, the activity is not finishing and the manager still lists
     * fragments, because committing on a destroyed manager throws. commitAllowingStateLoss lets
     * the commit proceed even after the activity state has been saved.
     */
    private void removeBraintreeFragments(BaseActivity2 baseActivity) {
        FragmentTransaction fragmentTransaction = baseActivity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : baseActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BraintreeFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        if (!baseActivity.getSupportFragmentManager().isDestroyed() && !baseActivity.isFinishing() && !baseActivity.getSupportFragmentManager().getFragments().isEmpty()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each flow routes SDK results through a fresh DeviceDataCollector added as a fragment
     * listener. With collection on, a created nonce is held until DataCollector answers, and the
     * caller's callback receives that collected string. Failures are passed straight through. With
     * collection off, the caller's callback is attached to the collector directly.
     */
    private <NonceType extends PaymentMethodNonce> void setNonceListener(BraintreeFragment braintreeFragment, @NonNull final NonceCallback<NonceType> nonceCallback, boolean shouldCollectDeviceData) {
        log.debug("setNonceListener: setNonceListener(), collectDeviceData = " + shouldCollectDeviceData);
        final DeviceDataCollector deviceDataCollector = new DeviceDataCollector();
        braintreeFragment.addListener(deviceDataCollector);
        if (shouldCollectDeviceData) {
            log.debug("setNonceListener collectDeviceData is true");
            deviceDataCollector.setNonceCallback(new NonceCallback<PaymentMethodNonce>() {

                @Override
                public void onNonceCreated(@NonNull final PaymentMethodNonce nonce, final String deviceData) {
                    log.debug("setNonceListener, nonceCreated collecting device data");
                    collectDeviceData(braintreeFragment, deviceData1 -> {
                        nonceCallback.onNonceCreated((NonceType) nonce, deviceData1);
                    });
                }

                @Override
                public void onNonceFailed(@Nullable final Exception reason, @Nullable Integer serverStatus) {
                    log.error("setNonceListener, nonce failed", reason);
                    nonceCallback.onNonceFailed(reason, serverStatus);
                }
            });
        } else {
            log.debug("setNonceListener collectDeviceData is false");
            deviceDataCollector.setNonceCallback(nonceCallback);
        }
    }

    /**
     * Bridges the nonce callbacks to a Single: on success it emits the nonce string. On failure it
     * first removes the activity's BraintreeFragments, then wraps the reason and server status in
     * NonceCreationException. tryOnError does not hand the error to the global RxJava error
     * handler when the Single has already been disposed.
     */
    private void setNonceListenerToNonceEmitter(BraintreeFragment braintreeFragment, boolean shouldCollectDeviceData, final SingleEmitter<String> emitter, BaseActivity2 activity) {
        log.debug("setNonceListenerToNonceEmitter start");
        setNonceListener(braintreeFragment, new NonceCallback<PaymentMethodNonce>() {
            @Override
            public void onNonceCreated(@NonNull PaymentMethodNonce nonce, @Nullable String deviceData) {
                log.debug("setNonceListenerToNonceEmitter, nonceCreated");
                emitter.onSuccess(nonce.getNonce());
            }

            @Override
            public void onNonceFailed(@Nullable Exception reason, @Nullable Integer serverStatus) {
                log.error("setNonceListenerToNonceEmitter, nonce failed", reason);
                removeBraintreeFragments(activity);
                emitter.tryOnError(new NonceCreationException(reason, serverStatus));
            }
        }, shouldCollectDeviceData);
    }

    /**
     * Created on the first call and reused on every later call.
     */
    public static BraintreePaymentProvider getInstance() {
        if (null == instance) {
            instance = new BraintreePaymentProvider();
        }
        return instance;
    }
}

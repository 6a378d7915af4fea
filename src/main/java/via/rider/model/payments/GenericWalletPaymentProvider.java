/*
 * Acts as the payment provider for the GENERIC_WALLET type, and it does no card or token work on
 * the device. Initialization finishes at once. Adding a method of any type is allowed, and
 * redirect data is wrapped unchanged into a PaymentResult. The payment string, 3DS verification,
 * card encryption and nonce requests each return a Single that fails with
 * PaymentMethodNotSupportedException. Every result is an already-resolved Rx value, so a
 * subscriber gets it as soon as it subscribes.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import via.rider.activities.BaseActivity2;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentResult;
import via.rider.infra.logging.ViaLogger;

public class GenericWalletPaymentProvider implements PaymentProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(GenericWalletPaymentProvider.class);
    /**
     * Shared instance, created on the first getInstance call and handed out on every later call.
     */
    private static GenericWalletPaymentProvider instance;

    /**
     * Builds the instance only when the field is still null, so later calls return the same
     * object.
     */
    public static GenericWalletPaymentProvider getInstance() {
        if (instance == null) {
            instance = new GenericWalletPaymentProvider();
        }

        return instance;
    }

    /**
     * There is nothing to set up, so the returned Completable finishes at once and any chained
     * work runs straight away.
     */
    @Override
    public Completable initialize(BaseActivity2 hostActivity) {
        return Completable.complete();
    }

    /**
     * The error goes to the subscriber's onError rather than being thrown. The arguments are
     * unused apart from the type, which only appears in the log text.
     */
    @Override
    public Single<String> getPaymentString(BaseActivity2 hostActivity,
                                           PaymentMethodType paymentMethodType,
                                           CreditCardData creditCardData,
                                           PaymentCallback paymentCallback,
                                           Single<PaymentInfo> paymentInfo) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error",
                paymentMethodType));
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * NONE is returned whatever the method type.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        return PaymentIdType.NONE;
    }

    /**
     * Answers true for any type, null included, because the type is only formatted into the log,
     * where null prints as "null".
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(BaseActivity2 hostActivity, PaymentMethodType paymentMethodType, Single<PaymentInfo> paymentInfo) {
        logger.debug("canAddPaymentMethod start");
        logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
        return Single.just(true);
    }

    @Override
    public Single<String> verifyThreeDs(BaseActivity2 hostActivity, String clientToken, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, 
                                        Single<PaymentInfo> paymentInfo, boolean skip3ds) {
        // Shouldn't get verifyThreeDs with Generic Wallet
        logger.error("Generic Wallet Provider connect should NOT ask for 3ds verification");
        return Single.error((new PaymentMethodNotSupportedException()));
    }

    /**
     * Card encryption does not apply to this provider, so the caller gets a failed Single instead
     * of details.
     */
    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseActivity2 hostActivity, CreditCardData creditCardData, Single<PaymentInfo> paymentInfo) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return Single.error((new PaymentMethodNotSupportedException()));
    }

    /**
     * The raw data becomes the first PaymentResult field and the other two stay null. Nothing is
     * parsed or checked, so null or empty data passes straight through.
     */
    @Override
    public Single<PaymentResult> getRedirectDetails(BaseActivity2 hostActivity, String data) {
        PaymentResult paymentResult = new PaymentResult(data, null, null );
        return Single.just(paymentResult);
    }

    /**
     * Nonce requests fail in the same way as the other unsupported operations here.
     */
    @Override
    public Single<String> requestPaymentNonce(BaseActivity2 hostActivity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentInfo> paymentInfo) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return Single.error((new PaymentMethodNotSupportedException()));
    }

    /**
     * Answers false without reading paymentInfo.
     */
    @Override
    public Single<Boolean> isSkip3dsRequired(Single<PaymentInfo> paymentInfo) {
        return Single.just(false);
    }

    /**
     * No type is reported as supported, whatever canAddPaymentMethod answers.
     */
    @Override
    public boolean supportsPaymentMethod(@NonNull PaymentMethodType type) {
        return false;
    }

    /**
     * Identifies this provider as GENERIC_WALLET to code that picks a provider by type.
     */
    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.GENERIC_WALLET;
    }
}

/*
 * Implements the payment provider contract by posting card details as an XML deal request and
 * returning the raw reply text as the payment string. getPaymentString waits for PaymentInfo,
 * which supplies the endpoint URL, session, terminal number, currency and language. It then sends
 * the request through the app's ViaApi Retrofit interface and emits the response text. There is no
 * nonce, 3DS or redirect step; most of the other methods return their input payload or fixed
 * values.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import via.rider.activities.BaseActivity2;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentResult;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;
import via.rider.util.XmlRequestBuilder;

/**
 * Its only state is the shared instance, so getInstance hands the same object to every caller.
 */
public class CreditGuardPaymentProvider implements PaymentProvider {

    private static final ViaLogger log = ViaLogger.getLogger(CreditGuardPaymentProvider.class);
    private static CreditGuardPaymentProvider instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static CreditGuardPaymentProvider getInstance() {
        if (null == instance) {
            instance = new CreditGuardPaymentProvider();
        }
        return instance;
    }

    @Override
    public Completable initialize(final BaseActivity2 activity) {
        return Completable.complete();
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.CREDIT_GUARD;
    }

    /**
     * Every payment type takes the card path, so creditCardData must be non-null whenever this
     * Single is subscribed.
     */
    @Override
    public Single<String> getPaymentString(final BaseActivity2 activity, final PaymentMethodType paymentType, final CreditCardData creditCardData, final PaymentCallback paymentCallback, final Single<PaymentInfo> paymentInfoSingle) {
        return paymentInfoSingle.flatMap(paymentInfo -> requestCreditGuardNonce(creditCardData, paymentInfo));
    }

    /**
     * Cards report VISIBLE_DATA, and every other type reports NONE.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        log.debug("getPaymentIdType paymentMethodType is CREDIT_CARD = " + PaymentMethodType.CREDIT_CARD.equals(paymentMethodType));
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ? PaymentIdType.VISIBLE_DATA : PaymentIdType.NONE;
    }

    @Override
    public boolean supportsPaymentMethod(@NonNull PaymentMethodType paymentMethodType) {
        return false;
    }

    /**
     * CASH, OPAL_PAY and VOUCHER are addable only while not already on the profile, and cards are
     * always addable. NRCC and every other type fall through to false.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(final BaseActivity2 activity, final PaymentMethodType paymentMethodType, final Single<PaymentInfo> paymentInfoSingle) {
        log.debug("canAddPaymentMethod start");
        switch (paymentMethodType) {
            case CASH:
            case OPAL_PAY:
            case VOUCHER:
                log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !ProfileUtils.isPaymentMethodAdded(paymentMethodType)));
                return Single.just(!ProfileUtils.isPaymentMethodAdded(paymentMethodType));
            case CREDIT_CARD:
                log.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(Boolean.TRUE);
            default:
                log.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
                return Single.just(Boolean.FALSE);
        }
    }

    /**
     * No 3DS step: the payload passes through unchanged whatever skip3ds is.
     */
    @Override
    public Single<String> verifyThreeDs(BaseActivity2 activity, String payload, ThreeDsAnalyticsLogger analyticsLogger, Single<PaymentInfo> paymentInfoSingle, boolean skip3ds) {
        return Single.just(payload);
    }

    @Override
    public Single<PaymentResult> getRedirectDetails(BaseActivity2 baseActivity, String payload) {
        return Single.just(new PaymentResult(payload, null, null));
    }

    @Override
    public Single<String> requestPaymentNonce(BaseActivity2 activity, PaymentRequest paymentRequest, PaymentMethodType paymentType, Single<PaymentInfo> paymentInfoSingle) {
        log.error("requestPaymentNonce was called unexpectedly!!  not supported by Credit Guard!!");
        return null;
    }

    @Override
    public Single<Boolean> isSkip3dsRequired(Single<PaymentInfo> paymentInfoSingle) {
        return Single.just(Boolean.FALSE);
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseActivity2 activity, CreditCardData creditCardData, Single<PaymentInfo> paymentInfoSingle) {
        return null;
    }

    /**
     * Unpacks PaymentInfo: apiUrl and paymentSession are passed to the API call, and terminal,
     * currency and locale go into the XML body.
     */
    private SingleSource requestCreditGuardNonce(final CreditCardData creditCardData, final PaymentInfo paymentInfo) throws Exception {
        return createCreditGuardNonceSingle(paymentInfo.getApiUrl(), paymentInfo.getPaymentSession(), paymentInfo.getTerminalNumber(), paymentInfo.getCurrencyName(), paymentInfo.getProviderLocale(), creditCardData);
    }

    /**
     * The XML is built when the call is created, so an IOException from the builder escapes into
     * Single.create as an error. Any HTTP response resolves the Single with text: the body for a
     * 2xx status, otherwise the error body, and the caller reads the reply either way. Only a
     * network failure or an unreadable error body makes the Single error.
     */
    private void sendCreditGuardPayment(String apiUrl, String paymentSession, CreditCardData creditCardData, String terminalNumber, String currencyIsoCode, String providerLocale, final SingleEmitter emitter) throws Exception {
        APIManager.getInstance()
                .getApi(ViaApi.class)
                .requestCreditGuardPayment(apiUrl, paymentSession, buildCreditGuardRequest(creditCardData, terminalNumber, currencyIsoCode, providerLocale))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        emitter.tryOnError(t);
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        if (response.isSuccessful()) {
                            emitter.onSuccess(response.body());
                        } else {
                            try {
                                emitter.onSuccess(response.errorBody().string());
                            } catch (IOException e) {
                                emitter.tryOnError(e);
                            }
                        }
                    }
                });
    }

    /**
     * Deferred until subscription, so each subscriber sends its own request.
     */
    private Single<String> createCreditGuardNonceSingle(final String host, final String paymentSession, final String terminalNumber, final String currencyIsoCode, final String providerLocale, final CreditCardData creditCardData) {
        return Single.create(emitter -> sendCreditGuardPayment(host, paymentSession, creditCardData, terminalNumber, currencyIsoCode, providerLocale, emitter));
    }

    /**
     * Tags are closed in reverse order of opening, which nests doDeal inside request inside the
     * root element. The expiration is sent as its string form with every slash removed, and the
     * full card number is sent along with its last four digits. Terminal, currency and language
     * come from the arguments; every other element is fixed.
     */
    private String buildCreditGuardRequest(CreditCardData creditCardData, String terminalNumber, String currencyIsoCode, String providerLocale) throws IOException {
        XmlRequestBuilder xmlRequestBuilder = new XmlRequestBuilder("");
        xmlRequestBuilder.startTag("ashrait");
        xmlRequestBuilder.startTag("request");
        xmlRequestBuilder.addElement("command", "doDeal");
        xmlRequestBuilder.addElement("version", "2000");
        xmlRequestBuilder.addElement("language", providerLocale);
        xmlRequestBuilder.addElement("mayBeDuplicate", 0);
        xmlRequestBuilder.startTag("doDeal");
        xmlRequestBuilder.addElement("terminalNumber", terminalNumber);
        xmlRequestBuilder.addElement("cardNo", creditCardData.getCardNumber().getNumber());
        xmlRequestBuilder.addElement("last4D", creditCardData.getCardNumber().getLastFourDigits());
        xmlRequestBuilder.addElement("cardExpiration", creditCardData.getExpiration().toString().replace("/", ""));
        xmlRequestBuilder.addElement("cvv", creditCardData.getCvv().toString());
        xmlRequestBuilder.addElement("transactionType", "Debit");
        xmlRequestBuilder.addElement("creditType", "RegularCredit");
        xmlRequestBuilder.addElement("currency", currencyIsoCode);
        xmlRequestBuilder.addElement("transactionCode", "Phone");
        xmlRequestBuilder.addElement("validation", "AutoCommHold");
        xmlRequestBuilder.addElement("total", "100");
        xmlRequestBuilder.endTag("doDeal");
        xmlRequestBuilder.endTag("request");
        xmlRequestBuilder.endTag("ashrait");
        return xmlRequestBuilder.toString();
    }

}

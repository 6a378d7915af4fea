package via.rider.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Single;
import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.repository.AccountRepository;
import via.rider.frontend.request.GetPaymentInfoRequest;
import via.rider.eventbus.event.ProfileRefreshEvent;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.listeners.ApiClientConnectionListener;
import via.rider.repository.FeatureToggleRepository;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.AdyenPaymentProvider;
import via.rider.model.payments.BraintreePaymentProvider;
import via.rider.model.payments.CreditGuardPaymentProvider;
import via.rider.model.payments.GenericWalletPaymentProvider;
import via.rider.model.payments.OpalConnectPaymentProvider;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.ThreeDsAnalyticsLogger;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.listeners.ShareConfigCallback;
import via.rider.managers.AppThemeManager;
import via.rider.managers.ShareConfigFetcher;
import via.rider.util.social.ShareOptionsDialog;

/**
 * The base of the screens of a signed-in rider.
 */
public abstract class BaseActivity extends BaseActivity2 {
    protected final FeatureToggleRepository featureFlags = new FeatureToggleRepository(ViaRiderApplication.getInstance());

    /**
     * What to pay a payment with, or to add a method with: the provider of the method's type is
     * given the payment info that the backend prepares for this action. A new card (card) is
     * tokenized, encrypted or sent to the card gateway as the provider asks; Google Pay and local
     * payments get a nonce from their sheet; a saved card is verified with 3DS. Other methods need
     * nothing from the provider (empty). A new method (no provider type) goes to the provider the backend names.
     */
    public Single<Optional<PaymentMethod>> startPaymentMethodFlow(PaymentRequest request, PaymentMethodType type, PaymentAction action,
                                                                  CreditCardData card, PaymentProviderType providerType) {
        return paymentFlow(request, type, action, card, providerType, null);
    }

    /** The payment flow for the rider's default payment method; empty when the rider has none. */
    public Single<Optional<PaymentMethod>> generatePaymentNonce(PaymentRequest request, PaymentAction action, String tag) {
        PaymentMethodDetails method = ViaRiderApplication.getInstance().getPaymentStateRepository().getDefaultPaymentMethod();
        return method == null ? Single.just(Optional.empty())
                : paymentFlow(request, method.getPaymentMethod(), action, null, method.getPaymentProviderType(), tag);
    }

    public static PaymentProvider getPaymentProvider(PaymentProviderType type) {
        if (type == PaymentProviderType.ADYEN) return AdyenPaymentProvider.getInstance();
        if (type == PaymentProviderType.BRAINTREE) return BraintreePaymentProvider.getInstance();
        if (type == PaymentProviderType.CREDIT_GUARD) return CreditGuardPaymentProvider.getInstance();
        if (type == PaymentProviderType.OPAL_CONNECT) return OpalConnectPaymentProvider.getInstance();
        return GenericWalletPaymentProvider.getInstance();
    }

    /** The payment info for the action; without a provider type, the backend names the provider it adds new methods with. */
    protected Single<PaymentInfo> getPaymentInfo(PaymentProviderType providerType, PaymentMethodType type, PaymentAction action,
                                                 PaymentRequest request, String tag) {
        return Single.<PaymentInfo>create(emitter -> new GetPaymentInfoRequest(getWhoAmI(), getCityId(),
                getClientDetails(), providerType, type, action, request, tag, emitter::onSuccess, emitter::tryOnError).send()).cache();
    }

    private Single<Optional<PaymentMethod>> paymentFlow(PaymentRequest request, PaymentMethodType type, PaymentAction action,
                                                        CreditCardData card, PaymentProviderType providerType, String tag) {
        Single<PaymentInfo> info = getPaymentInfo(providerType, type, action, request, tag);
        return providerType != null ? paymentFlow(request, type, action, card, getPaymentProvider(providerType), info)
                : info.flatMap(named -> paymentFlow(request, type, action, card, getPaymentProvider(named.getPaymentProviderType()), info));
    }

    private Single<Optional<PaymentMethod>> paymentFlow(PaymentRequest request, PaymentMethodType type, PaymentAction action,
                                                        CreditCardData card, PaymentProvider provider, Single<PaymentInfo> info) {
        Single<String> nonce;
        if (card != null && provider.getPaymentIdType(type) == PaymentProvider.PaymentIdType.CREDIT_CARD) {
            return provider.initialize(this).andThen(provider.getEncryptedCreditCard(this, card, info))
                    .map(encrypted -> Optional.of(new PaymentMethod(encrypted, type)));
        } else if (type == PaymentMethodType.GOOGLE_PAY || type == PaymentMethodType.NRCC) {
            Single<PaymentRequest> payment = request != null ? Single.just(request) : info.map(paymentInfo ->
                    new PaymentRequest(Integer.parseInt(paymentInfo.getAmount()), paymentInfo.getCurrencyName(), false, false));
            nonce = payment.flatMap(paymentRequest -> provider.requestPaymentNonce(this, paymentRequest, type, info));
        } else if (card != null || (type == PaymentMethodType.PAYPAL && action == PaymentAction.ADD_PAYMENT_METHOD)) {
            nonce = provider.getPaymentString(this, type, card, null, info);
        } else if (type == PaymentMethodType.CREDIT_CARD) {
            nonce = info.flatMap(paymentInfo -> provider.isSkip3dsRequired(info).flatMap(skip3ds ->
                    provider.verifyThreeDs(this, paymentInfo.getNonce(), new ThreeDsAnalyticsLogger(action.name()), info, skip3ds)));
        } else {
            return Single.just(Optional.empty());
        }
        return provider.initialize(this).andThen(nonce).map(value -> Optional.of(new PaymentMethod(value, type)));
    }

    /** The key of the screen's title in the toolbar title repository; null for none. */
    protected String getToolbarTitleKey() {
        return null;
    }

    public boolean hasCurrentRide() {
        return rideIdStore.getRideId().isPresent();
    }

    /** Offers the referral message on each channel of the share configuration (cached, else fetched). */
    public void openReferFriends() {
        new ShareConfigFetcher().getShareConfigurations(this, getWhoAmI(), true, new ShareConfigCallback() {
            @Override
            public void onSuccess(GetShareConfigurationsResponse response) {
                ShareOptionsDialog.show(BaseActivity.this, response, hasCurrentRide());
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    protected final InboxConfig inboxConfig = new InboxConfig();
    protected final WelcomeState welcomeState = new WelcomeState();
    /** Set once the screen opened a page a link asked for. */
    protected boolean pageDeeplinkOpened;

    /** Whether the rider has an inbox: the in-app messaging service is on. */
    public static class InboxConfig {
        public boolean isInboxEnabled() {
            return AppThemeManager.Leanplum.isActive();
        }
    }

    /** Whether the welcome message (shown once, after sign-up) was shown. */
    public static class WelcomeState {
        private SharedPreferences preferences() {
            return ViaRiderApplication.getInstance().getSharedPreferences("welcome", MODE_PRIVATE);
        }

        public boolean isWelcomeMessageShown() {
            return preferences().getBoolean("shown", false);
        }

        public void setWelcomeMessageShown() {
            preferences().edit().putBoolean("shown", true).apply();
        }
    }

    /** The Google API client, connected while the screen is started; its connection is reported to the hooks below. */
    protected GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        onApiClientConnected(connectionHint);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(this::onApiClientConnectionFailed)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    public void onApiClientConnected(Bundle connectionHint) {
        ViaLogger.getLogger(getClass()).debug("Google API client connected");
    }

    public void onApiClientConnectionFailed(ConnectionResult result) {
        ViaLogger.getLogger(getClass()).warning("Google API client failed: " + result.getErrorCode());
    }

    /** Hands the listener whether the Google API client is connected, so that the screen's session data can load either way. */
    public void runWithApiClient(ApiClientConnectionListener listener, RequestFailureInvestigation investigation) {
        listener.onResult(googleApiClient.isConnected());
    }

    /** Fetches the rider's account; the listeners (either may be null) decide what to keep of it. */
    public void loadAccount(ResponseListener<GetAccountResponse> listener, ErrorListener errorListener, RequestFailureInvestigation investigation) {
        new GetAccountRequest(getWhoAmI(), getCityId(), getClientDetails(), false, response -> {
            if (listener != null) listener.onResponse(response);
        }, error -> {
            if (errorListener != null) errorListener.onErrorResponse(error);
        }).setFailureInvestigation(investigation).send();
    }

    /** Keeps the latest profile on the app's event bus for the themed screens that subscribe later. */
    public void cacheRiderProfile(RiderProfile profile) {
        ViaRiderApplication.getInstance().getEventBus().postSticky(profile);
    }

    /** Screens that show the rider's profile redraw it here. */
    protected void updateRiderProfileViews(RiderProfile profile) {
    }

    /** Tells the screens listening on the app's event bus that the profile changed. */
    public void notifyRiderProfileChanged(RiderProfile profile) {
        ViaRiderApplication.getInstance().getEventBus().post(new ProfileRefreshEvent());
    }

    /** The slide of a screen opened from this one. */
    public void applyTransition() {
        overridePendingTransition(R.anim.start_activity_slide_up, R.anim.activity_hold);
    }

    /** Puts the profile into the rider's cached account (once there is one). */
    public void saveRiderProfile(RiderProfile profile) {
        AccountRepository repository = ViaRiderApplication.getInstance().getAccountRepository();
        GetAccountResponse account = repository.getAccountResponse();
        if (account != null && account.getRiderAccount() != null) {
            account.getRiderAccount().setRiderProfile(profile);
            repository.setAccountResponse(account);
        }
    }

    /** Gives Leanplum the rider's name and email. */
    public void applyLeanplumProfile(RiderProfile profile) {
        java.util.Map<String, Object> attributes = new java.util.HashMap<>();
        if (profile.getName() != null) {
            attributes.put("first_name", profile.getName().getFirstName());
            attributes.put("last_name", profile.getName().getLastName());
        }
        if (profile.getContact() != null) attributes.put("email", profile.getContact().getEmail());
        com.leanplum.Leanplum.setUserAttributes(attributes);
    }

    /** Shows the rider's name at the top of the screen's side menu (when it has one). */
    public void applyDrawerProfile(RiderProfile profile) {
        androidx.fragment.app.Fragment menu = getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        if (menu instanceof via.rider.fragments.SideMenuFragment) ((via.rider.fragments.SideMenuFragment) menu).showProfile(profile);
    }

    /** Names the rider in Leanplum, when it runs. */
    public void setRiderId(long riderId) {
        if (AppThemeManager.Leanplum.isActive()) com.leanplum.Leanplum.setUserId(String.valueOf(riderId));
    }
}

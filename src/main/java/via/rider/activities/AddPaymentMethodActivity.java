/*
 * The last step of sign-up. A click reads the card form and runs the base class's payment flow
 * with no preset provider, so the backend chooses one. On success it waits for the device location
 * and sends the account creation request with the rider info passed in the intent. The created
 * account goes to the account view model, then the map opens as a fresh task; any failure hides
 * the progress overlay and shows an error dialog.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import bubble.dan.R;
import via.rider.card.model.ExpiryDateInfo;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.AppPreferences;
import via.rider.model.viewModel.AccountViewModel;
import via.rider.util.LocationCallbackManager;

/**
 * Sign-up's card form: the card goes through the payment flow of the provider the backend names, then the
 * account is created with it and the new rider goes to the map.
 */
public class AddPaymentMethodActivity extends BaseRiderActivity implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(AddPaymentMethodActivity.class);
    protected View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown while the payment flow and account creation run; hidden only on error.
        progressLayout = findViewById(R.id.progress_layout);
    }

    @Override
    public void onClick(View view) {
        // Every click submits the form as a new credit card.
        addPaymentMethod(PaymentMethodType.CREDIT_CARD, readCard(), null);
    }

    /** The card the form holds. */
    protected CreditCardData readCard() {
        // Example: 12/27 gives month 12 and year 27; 1227 without a slash gives month 1227 and an
        // empty year.
        String[] expiry = text(R.id.etExpiry).split("/");
        return new CreditCardData(text(R.id.etCardNumber), new ExpiryDateInfo(expiry[0], expiry.length > 1 ? expiry[1] : ""),
                text(R.id.etCvv), text(R.id.etPostalCode));
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /** A new method (the card, when one is given) goes through the payment flow of the provider, or of the one the backend names. */
    protected void addPaymentMethod(PaymentMethodType type, CreditCardData card, PaymentProviderType provider) {
        progressLayout.setVisibility(View.VISIBLE);
        // Results come back on the main thread because the handlers touch views. method.get relies
        // on the flow returning a method, which it does whenever a card is passed.
        addDisposable(startPaymentMethodFlow(null, type, PaymentAction.ADD_PAYMENT_METHOD, card, provider)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(method -> onPaymentMethod(new PaymentMethodForInit(method.get(), card)), this::onError));
    }

    /** The account is created with the method the flow gave. */
    protected void onPaymentMethod(PaymentMethodForInit paymentMethod) {
        // The activity must be started with this extra, or the next line fails on null.
        RiderInfo riderInfo = (RiderInfo) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
        riderInfo.setPaymentMethodForInit(paymentMethod);
        // The request is sent only once a location arrives; the card data stays attached to the
        // payment method for init.
        LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LatLngListener) location ->
                new CreateAccountRequest(riderInfo, null, getCityId(), location, this::onAccountCreated, this::onError, getAnalyticsSessionId()).send());
    }

    private void onAccountCreated(CreateAccountResponse response) {
        new ViewModelProvider(this).get(AccountViewModel.class).onCreateAccountResponse(this, response, sessionManager, userHelpInfoRepository,
                loginEmailRepository, getIntent(), logger, userPhotoRepository);
        // Clearing the task drops the sign-up screens, so back from the map does not return to
        // this form. The extras carry the backend's welcome message and mark the arrival as after
        // sign-up.
        Intent map = new Intent(this, AppPreferences.getInstance(this).getMapActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", response.getMessage())
                .putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        launchActivity(map, true);
    }

    private void onError(Throwable error) {
        // Hiding the overlay lets the rider correct the form and try again.
        progressLayout.setVisibility(View.GONE);
        showErrorDialog(error, null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_payment_method;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}

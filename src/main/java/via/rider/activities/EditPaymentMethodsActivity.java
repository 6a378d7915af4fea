/*
 * Reads from its intent an optional card to replace, the screen it was opened from (Billing when
 * absent) and an optional profile id. Without a card to replace, the Google Pay and PayPal buttons
 * are set up, each shown or hidden once the named provider answers whether it can add that type.
 * The form's button starts the credit-card flow; when that flow delivers a payment method,
 * onPaymentMethod sends an edit or an add request, and the view model handles both the saved card
 * and any failure.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import bubble.dan.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.EditCreditCardRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.viewModel.AddEditPaymentViewModel;
import via.rider.util.ProfileUtils;

/**
 * The card form of a signed-in rider: a new card (or the replacement of EXTRA_CARD_TO_EDIT) goes through the
 * payment flow of its provider, then is saved to the profile; the view model reports the result to the caller.
 * When adding, Google Pay and PayPal are offered where the provider the backend names can add them.
 */
public class EditPaymentMethodsActivity extends AddPaymentMethodActivity {
    /**
     * Every extra's key is this prefix plus a name, e.g. PREFIX + "EXTRA_CARD_TO_EDIT".
     */
    private static final String PREFIX = "via.rider.activities.EditPaymentMethodsActivity.";
    private PaymentMethodDetails cardToEdit;
    private AccessFromScreenEnum accessFromScreen;
    private AddEditPaymentViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(AddEditPaymentViewModel.class);
        // Null means a new card is being added; this later picks the request type, the analytics
        // screen name and whether a provider type is passed.
        cardToEdit = (PaymentMethodDetails) getIntent().getSerializableExtra(PREFIX + "EXTRA_CARD_TO_EDIT");
        accessFromScreen = (AccessFromScreenEnum) getIntent().getSerializableExtra(PREFIX + "EXTRA_ACCESS_FROM_SCREEN");
        if (accessFromScreen == null) accessFromScreen = AccessFromScreenEnum.Billing;
        if (cardToEdit == null) {
            offer(PaymentMethodType.GOOGLE_PAY, findViewById(R.id.btnGooglePay));
            offer(PaymentMethodType.PAYPAL, findViewById(R.id.btnPayPal));
        }
    }

    /** The method type's button shows once the provider the backend names says it can be added; a tap adds it. */
    private void offer(PaymentMethodType type, View button) {
        // The listener is set at once, but whether the button is visible is decided by the check
        // below.
        button.setOnClickListener(v -> addPaymentMethod(type, null, null));
        Single<PaymentInfo> info = getPaymentInfo(null, type, PaymentAction.ADD_PAYMENT_METHOD, null, null);
        // flatMap first learns which provider the backend names, then asks that provider; the
        // answer is observed on the main thread because it changes view visibility. On error only
        // a warning is logged and the visibility is not touched.
        addDisposable(info.flatMap(named -> getPaymentProvider(named.getPaymentProviderType()).canAddPaymentMethod(this, type, info))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(allowed -> button.setVisibility(allowed ? View.VISIBLE : View.GONE),
                        error -> ViaLogger.getLogger(getClass()).warning("canAddPaymentMethod " + type + ": " + error)));
    }

    @Override
    public void onClick(View view) {
        // When replacing a card, the old card's provider type is passed along; for a new card it
        // is null.
        addPaymentMethod(PaymentMethodType.CREDIT_CARD, readCard(), cardToEdit != null ? cardToEdit.getPaymentProviderType() : null);
    }

    @Override
    protected void onPaymentMethod(PaymentMethodForInit paymentMethod) {
        // The analytics screen name used on both the success and the failure path.
        String screen = cardToEdit != null ? "edit_card" : "add_card";
        if (cardToEdit != null) {
            new EditCreditCardRequest(getWhoAmI(), getCityId(), getClientDetails(), cardToEdit.getId(), paymentMethod,
                    response -> viewModel.onCreditCardSaved(this, response, true, cardToEdit, screen, true, accessFromScreen),
                    error -> onSaveError(error, paymentMethod, screen)).send();
        } else {
            // A profile id from the caller wins; otherwise the current persona's id is looked up
            // through resolveOrNull.
            Long personaId = (Long) getIntent().getSerializableExtra(PREFIX + "EXTRA_PROFILE_ID");
            new AddCreditCardRequest(getWhoAmI(), getCityId(), getClientDetails(), paymentMethod,
                    personaId != null ? personaId : ObjectUtils.resolveOrNull(() -> ProfileUtils.getCurrentPersona().getPersonaId()),
                    response -> viewModel.onCreditCardSaved(this, response, false, null, screen, true, accessFromScreen),
                    error -> onSaveError(error, paymentMethod, screen)).send();
        }
    }

    /**
     * The shared failure path of both requests; progressLayout belongs to the parent screen.
     */
    private void onSaveError(APIError error, PaymentMethodForInit paymentMethod, String screen) {
        viewModel.onPaymentError(this, error, paymentMethod, null, progressLayout, screen, accessFromScreen);
    }
}

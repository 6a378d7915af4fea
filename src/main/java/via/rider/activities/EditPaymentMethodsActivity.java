package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import bubble.dan.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.EditCreditCardRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.viewModel.AddEditPaymentViewModel;
import via.rider.util.ProfileUtils;

/**
 * The card form of a signed-in rider: a new card (or the replacement of EXTRA_CARD_TO_EDIT) goes through the
 * payment flow of its provider, then is saved to the profile; the view model reports the result to the caller.
 */
public class EditPaymentMethodsActivity extends BaseRiderActivity implements View.OnClickListener {
    private static final String PREFIX = "via.rider.activities.EditPaymentMethodsActivity.";
    private View progressLayout;
    private PaymentMethodDetails cardToEdit;
    private AccessFromScreenEnum accessFromScreen;
    private AddEditPaymentViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.progress_layout);
        viewModel = new ViewModelProvider(this).get(AddEditPaymentViewModel.class);
        cardToEdit = (PaymentMethodDetails) getIntent().getSerializableExtra(PREFIX + "EXTRA_CARD_TO_EDIT");
        accessFromScreen = (AccessFromScreenEnum) getIntent().getSerializableExtra(PREFIX + "EXTRA_ACCESS_FROM_SCREEN");
        if (accessFromScreen == null) accessFromScreen = AccessFromScreenEnum.Billing;
    }

    @Override
    public void onClick(View view) {
        CreditCardData card = AddPaymentMethodActivity.readCard(this, true);
        PaymentProviderType provider = cardToEdit != null ? cardToEdit.getPaymentProviderType() : PaymentProviderType.BRAINTREE;
        progressLayout.setVisibility(View.VISIBLE);
        addDisposable(startPaymentMethodFlow(null, PaymentMethodType.CREDIT_CARD, PaymentAction.ADD_PAYMENT_METHOD, card, provider)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(method -> save(method.orElse(null)), error -> {
                    progressLayout.setVisibility(View.GONE);
                    showErrorDialog(error, null);
                }));
    }

    private void save(PaymentMethod method) {
        PaymentMethodForInit paymentMethod = new PaymentMethodForInit(PaymentMethodType.CREDIT_CARD, method == null ? null : method.getNonce());
        String screen = cardToEdit != null ? "edit_card" : "add_card";
        if (cardToEdit != null) {
            new EditCreditCardRequest(getWhoAmI(), getCityId(), getClientDetails(), cardToEdit.getId(), paymentMethod,
                    response -> viewModel.onCreditCardSaved(this, response, true, cardToEdit, screen, true, accessFromScreen),
                    error -> onSaveError(error, paymentMethod, screen)).send();
        } else {
            Long personaId = (Long) getIntent().getSerializableExtra(PREFIX + "EXTRA_PROFILE_ID");
            new AddCreditCardRequest(getWhoAmI(), getCityId(), getClientDetails(), paymentMethod,
                    personaId != null ? personaId : ObjectUtils.resolveOrNull(() -> ProfileUtils.getCurrentPersona().getPersonaId()),
                    response -> viewModel.onCreditCardSaved(this, response, false, null, screen, true, accessFromScreen),
                    error -> onSaveError(error, paymentMethod, screen)).send();
        }
    }

    private void onSaveError(APIError error, PaymentMethodForInit paymentMethod, String screen) {
        viewModel.onPaymentError(this, error, paymentMethod, null, progressLayout, screen, accessFromScreen);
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

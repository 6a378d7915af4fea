/*
 * Shows the rider's non-business profiles as a list and sends a tap on one either to the profile
 * screen or into adding a first payment method. A tap on the personal profile starts the add flow
 * when payment checks apply and the account holds no card usable outside corporate use. With a web
 * payment processor configured, the add flow requests a verification URL, stores a
 * CardFlowCallback in the shared CallbackRegistry and launches the card edit screen; otherwise it
 * opens EditPaymentMethodsActivity. Both screens use request code 14, whose OK result refetches
 * the account and shows the returned card's message. A code 23 result carries an announcement and
 * a persona id, which is then loaded through ChoosePersonaRequest.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.forter.mobile.fortersdk.models.TrackType;

import java.util.ArrayList;

import bubble.dan.R;

import via.rider.ViaRiderApplication;
import via.rider.adapters.ProfileAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.listeners.CardFlowCallback;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.CallbackRegistry;
import via.rider.managers.SessionManager;
import via.rider.model.ProfileItem;
import via.rider.model.viewModel.AddEditPaymentViewModel;
import via.rider.navigation.CardEditRequestBuilder;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.TrackingUtils;

public class EditCreditCardActivity extends BasePaymentMethodsActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(EditCreditCardActivity.class);

    /**
     * Profile list bound in onCreate; it must exist before setPaymentAdapter or refreshCardsView
     * runs.
     */
    private RecyclerView paymentDefaultsList;
    /**
     * One listener instance, handed to every adapter built in refreshCardsView, so taps on any row
     * reach onItemClicked.
     */
    private ProfileAdapter.ProfileItemClickListener itemClickListener = this::onItemClicked;

    /**
     * Chooses the add-card route for the tapped persona. isWebPaymentProcessor is resolved through
     * ObjectUtils.resolveOrElse with false as the fallback value, and a false result goes straight
     * to the in-app EditPaymentMethodsActivity screen.
     */
    private void addWebPaymentMethod(ProfileItem item) {
        if (ObjectUtils.resolveOrElse(this::isWebPaymentProcessor, false)) {
            // The progress layout shown here is hidden again by both request callbacks,
            // onAddPaymentMethodError and openWebVerification.
            progressLayout.setVisibility(View.VISIBLE);
            // The tapped item is captured in the success lambda so that the verification screen,
            // and later the added card, are tied to that item's persona id.
            new AddPaymentMethodRequest(getClientDetails(), null, getCityId(), "add_payment_method", LocaleUtils.getLocale(this), null, this::onAddPaymentMethodError, response -> openWebVerification(item, response)
            ).send();
        } else {
            openEditPaymentMethods(item);
        }
    }

    /**
     * Reads the entry screen from the given activity's intent and defaults to Billing when the
     * extra is absent. Inside the card flow callback the activity passed in is the one hosting
     * that flow, so the value comes from that activity's intent, not from this one.
     */
    private AccessFromScreenEnum getAccessFromScreen(BaseActivity2 baseActivity) {
        return baseActivity.getIntent().hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN")
                ? (AccessFromScreenEnum) baseActivity.getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN")
                : AccessFromScreenEnum.Billing;
    }

    private Boolean isWebPaymentProcessor() {
        return ViaRiderApplication.getInstance().getConfigurationManager().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Error path of the add-method request: hides the progress layout, hands the error to the base
     * class handler and logs it.
     */
    private void onAddPaymentMethodError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        handleApiError(error, null);
        logger.error(EditPaymentMethodsActivity.class.getSimpleName() + ".addPaymentMethod"
                + "addPaymentMethod.onError", error);
    }

    /**
     * Success path of the add-method request. An empty or null URL gets a generic server error
     * dialog and nothing is launched.
     */
    private void openWebVerification(ProfileItem item, WebVerificationResponse response) {
        progressLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(response.getUrl())) {
            // The callback captures the tapped item and is stored in the CallbackRegistry
            // singleton, not passed in the intent.
            CardFlowCallback cardFlowCallback = new CardFlowCallback() {
                @Override
                public void onCanceled() {
                    // No impl.
                }

                // Builds the payment method from the reported type string and URL and gets the
                // view model scoped to the calling activity. It then sends AddCreditCardRequest
                // for the persona captured when verification began. Success and failure are handed
                // to that view model along with the activity's entry screen.
                @Override
                public void onPaymentMethodAdded(BaseActivity activity, String url, String paymentMethodType,
                    boolean primary, View view, String accessFromString) {
                    PaymentMethodForInit paymentMethod
                        = new PaymentMethodForInit(PaymentMethodType.forValue(paymentMethodType), url);
                    AddEditPaymentViewModel addEditPaymentViewModel
                        = new ViewModelProvider(activity).get(AddEditPaymentViewModel.class);

                    // The card is attached to the persona of the tapped item that verification
                    // was launched for.
                    new AddCreditCardRequest(activity.getWhoAmI(), activity.getCityId(), activity.getClientDetails(),
                        paymentMethod, item.getPersonaInfo().getPersonaId(), response -> onSaved(addEditPaymentViewModel,
                            activity, accessFromString, response), error -> onError(addEditPaymentViewModel, activity,
                            paymentMethod, view, accessFromString, error)).send();
                }

                private void onSaved(AddEditPaymentViewModel addEditPaymentViewModel,
                                     BaseActivity2 activity, String accessFromString,
                                     AddEditCreditCardResponse response) {
                    addEditPaymentViewModel
                        .onCreditCardSaved(activity, response, false, null,
                            accessFromString, true, getAccessFromScreen(activity));
                }

                private void onError(AddEditPaymentViewModel addEditPaymentViewModel,
                                     BaseActivity2 activity, PaymentMethodForInit paymentMethod,
                                     View view, String accessFromString, APIError error) {
                    addEditPaymentViewModel.onPaymentError(activity, error, paymentMethod,
                        null, view, accessFromString, getAccessFromScreen(activity));
                }
            };
            // The registry entry is set before the launch below, so it is already in place when
            // the card edit screen starts.
            CallbackRegistry.getInstance().setCardFlowCallback(cardFlowCallback);
            CardEditRequestBuilder builder = new CardEditRequestBuilder();
            builder.setActivity(this);
            builder.setWebVerificationResponse(response);
            builder.setPersonaId(item.getPersonaInfo().getPersonaId());
            builder.setAccessFromScreen(getAccessFromScreen(this));
            // Shares request code 14 with openEditPaymentMethods, so both routes end in the same
            // result handling in onActivityResult.
            launchActivityForResult(builder.build(), 14);
        } else {
            DialogUtils.showMessage(this, this.getString(R.string.error_server));
        }
    }

    /**
     * Applies the persona returned by the server, then hides the progress layout that loadPersona
     * showed.
     */
    private void onPersonaChosen(ChoosePersonaResponse choosePersonaResponse) {
        ProfileUtils.applyChosenPersona(choosePersonaResponse);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Rethrowing the error lets the catch clauses pick a handler by its runtime type: an AuthError
     * goes to AuthErrorHandler, any other APIError to handleApiError.
     */
    private void onChoosePersonaError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        try {
            throw error;
        } catch (AuthError err) {
            AuthErrorHandler.handleAuthError(this, err);
        } catch (APIError err) {
            handleApiError(error,null);
        }
    }

    /**
     * Counts the account's cards, leaving out corporate-only ones. For example, a personal item
     * with three cards, two of them corporate-only, gives a count of 1 and opens the profile. If
     * all three are corporate-only the count is 0 and the add flow starts. Non-personal items, and
     * any item when the payment check is skipped, open the profile directly.
     */
    private void onItemClicked(ProfileItem item) {
        if (!ProfileUtils.shouldSkipPaymentCheck()
                && PersonaType.PERSONAL.equals(item.getPersonaInfo().getPersonaType())) {
            int availableCardCount = 0;

            // Corporate-only cards do not count for the personal profile
            for (PaymentMethodDetails card: ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse()
                    .getRiderAccount().getPaymentMethodDetails()) {
                // A card whose viewable details are null is counted as available.
                if (card.getViewableCardDetails() != null && card.getViewableCardDetails().isCorporateOnly()) {
                    continue;
                }

                availableCardCount++;
            }

            if (availableCardCount == 0) {
                addWebPaymentMethod(item);
            } else {
                ProfileUtils.openProfile(this, item, false);
            }
        } else {
            ProfileUtils.openProfile(this, item, false);
        }
    }

    @Override
    public void refreshCardsView() {
        // Only non-business profiles are listed here.
        ArrayList<ProfileItem> nonBussinessProfiles = ProfileUtils.getProfileItems(false);

        // On a null or empty list the previously set adapter, if any, is left in place.
        if (nonBussinessProfiles == null || nonBussinessProfiles.isEmpty()) {
            return;
        }

        ProfileAdapter profileAdapter = new ProfileAdapter(this, nonBussinessProfiles, false,
            itemClickListener);
        setPaymentAdapter(profileAdapter);
    }
    
    /**
     * Default selection is on unless ProfileUtils reports it locked.
     */
    @Override
    public boolean isDefaultSelectionEnabled() {
        return !ProfileUtils.isDefaultSelectionLocked();
    }

    @Override
    public void onDefaultCardSelected(long cardId) {
        // Not implemented
    }

    /**
     * This screen supplies no profiles flow and returns null.
     */
    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlowType() {
        return null;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    /**
     * Records the switch from the current persona to the target one, with Billing as the source
     * and the last heartbeat, before sending the request. The progress layout shown here is hidden
     * by both onPersonaChosen and onChoosePersonaError.
     */
    public void loadPersona(Long personaId) {
        progressLayout.setVisibility(View.VISIBLE);
        ProfileUtils.trackPersonaChange(ProfileUtils.getCurrentPersona(), ProfileUtils.getPersonaById(personaId),
            AccessFromScreenEnum.Billing, SessionManager.getInstance().getLastHeartBeat());
        new ChoosePersonaRequest(getWhoAmI(), getCityId(), getClientDetails(), personaId,
            this::onPersonaChosen, this::onChoosePersonaError).send();
    }

    public void setPaymentAdapter(ProfileAdapter profileAdapter) {
        paymentDefaultsList.setAdapter(profileAdapter);
    }

    /**
     * Callers in this class reach this only for a personal item, which is why the persona type
     * extra is fixed to PERSONAL. The current account response and the item's persona id go along
     * in the intent.
     */
    public void openEditPaymentMethods(ProfileItem item) {
        TrackingUtils.track(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent goToEditPaymentMethods = new Intent(this, EditPaymentMethodsActivity.class);
        goToEditPaymentMethods.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse());
        goToEditPaymentMethods.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", PersonaType.PERSONAL);
        goToEditPaymentMethods.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", item.getPersonaInfo().getPersonaId());
        launchActivityForResult(goToEditPaymentMethods, 14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes 14 and 23 are handled here; every code, these included, is still passed to
        // the base class afterwards.
        switch (requestCode) {
            case 14: {
                if (resultCode == RESULT_OK) {
                    // A successful add is followed by a fresh account fetch.
                    fetchAccount(new RequestFailureInvestigation(getClass(), "onActivityResult"));
                    // Show the message returned with the card, if any
                    if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {

                        // The extra is read back as an AddEditCreditCardResponse and only its
                        // message is shown.
                        AddEditCreditCardResponse response = (AddEditCreditCardResponse)data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                        DialogUtils.showMessage(this, response.getMessage());
                    }
                }
                break;
            }
            case 23: {
                // Both extras must be present; otherwise the result is ignored.
                if (resultCode == RESULT_OK && data != null &&
                        data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA") && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA") ) {


                    // The -1 default is not expected here, since the extra's presence was checked
                    // above.
                    final long newPersonaId = data.getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1);
                    final Announcement announcement = (Announcement)data.getSerializableExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA");
                    // reloadForPersona is handed to showAnnouncement as its callback, so the
                    // persona load is tied to the announcement rather than run directly here.
                    ProfileUtils.showAnnouncement(this, announcement, () -> reloadForPersona(newPersonaId));

                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        paymentDefaultsList = findViewById(R.id.rvPaymentDefaults);
        paymentDefaultsList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        paymentDefaultsList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        paymentDefaultsList.addItemDecoration(dividerItemDecoration);

        // recyclerView is the inherited card list; it, like the profile list, has nested scrolling
        // turned off.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume repopulates the cards from the account response currently cached in the
        // account repository.
        populateCards(ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse());
    }

    private void reloadForPersona(long newPersonaId) {
        loadPersona(newPersonaId);
    }
}

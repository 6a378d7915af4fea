/*
 * Payment-method screen built on BasePaymentMethodsActivity. It serves both an existing profile
 * and the creation of a new business profile. onCreate sets the title and description from
 * profilesFlow and shows the add button for new-profile flows. It reads the profile email and
 * shows the ride-credit and pass items only for a personal profile opened from a ride screen.
 * Choosing a default card enables the add button, and a card added in a new business flow is
 * marked as default. The add button sends an AddPersonaRequest with the email and default card. On
 * success it updates the stored personas and returns any announcement and new persona id in the
 * result intent.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import bubble.dan.R;

import com.forter.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.PaymentMethodItem;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.repository.AccountRepository;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.TrackingUtils;

public class ChangePaymentMethodActivity extends BasePaymentMethodsActivity {

    private CustomTextView descriptionView;
    private CustomTextView editTitle;
    private View newProfileHeader;
    private String profileEmail;
    private PaymentMethodItem rideCreditItem;
    private PaymentMethodItem viaPassItem;

    private boolean isProfileFlowEligible() {
        // Only these five entry screens qualify; any other value, including null, makes the check
        // fail and hides the ride-credit section.
        return accessFromScreen == AccessFromScreenEnum.SetPickup ||
                accessFromScreen == AccessFromScreenEnum.SetDropoff ||
                accessFromScreen == AccessFromScreenEnum.WaitForRide ||
                accessFromScreen == AccessFromScreenEnum.InRide ||
                accessFromScreen == AccessFromScreenEnum.Proposal;
    }


    private void onAddPersonaSuccess(AddPersonaResponse response) {
        progressLayout.setVisibility(View.GONE);

        ViaRiderApplication.getInstance().getAccountRepository().updatePersonas(response.getPersonas());
        // Success and failure both log the profile type as "Business", whatever the persona type
        // in profilesFlow.
        AnalyticsLogger.logCustomProperty("add_profile_success", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("profile_type", "Business");
        }});
        Intent resultIntent = new Intent();

        // Each extra is added only when present, so the caller must check hasExtra. RESULT_OK is
        // returned even when neither extra is set.
        if (response.getAnnouncement() != null) {
            resultIntent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA",
                    response.getAnnouncement());
        }

        if (response.getNewPersonaId() != null) {
            resultIntent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA",
                    response.getNewPersonaId());
        }

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void onAddPersonaFailure(APIError error) {
        AnalyticsLogger.logCustomProperty("add_profile_failure", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("profile_type", "Business");
        }});
        progressLayout.setVisibility(View.GONE);
        // Rethrowing dispatches on type. An AuthError goes to AuthErrorHandler, and any other
        // APIError shows the generic error dialog with no dismissal callback.
        try {
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(this, e);
        } catch (APIError e) {
            showErrorDialog(error, null);
        }
    }

    private void openRideCredit(View view) {
        startActivity(new Intent(this, RideCreditActivity.class));
    }

    private void openViaPass(View view) {
        startActivity(new Intent(this, ViaPassActivity.class));
    }

    private void setupPaymentItems() {
        final AccountRepository profileManager = ViaRiderApplication.getInstance().getAccountRepository();
        // Reads the cached account response, so the balance shown leaves out any pass value.
        RiderAccount riderAccount = profileManager.getAccountResponse().getRiderAccount();
        rideCreditItem.setTitle(R.string.ride_credit_balance);
        rideCreditItem.setText(riderAccount.getAccountBalance().getBalanceWithoutPassAsString());

        // With no active subscription the pass item is hidden; its click listener is still
        // attached below.
        if (riderAccount.getActiveSubscription() != null) {
            viaPassItem.setText(riderAccount.getActiveSubscription().getShortExpirationTerm());
        } else {
            viaPassItem.setVisibility(View.GONE);
        }

        rideCreditItem.setOnClickListener(this::openRideCredit);
        viaPassItem.setOnClickListener(this::openViaPass);
    }

    private void onNewProfileClicked(View view) {
        // Requires both a non-empty email and a selected default card, where -1 means none.
        // Otherwise the tap does nothing.
        if (!TextUtils.isEmpty(this.profileEmail) && defaultCardId != -1) {
            submitNewProfile();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_payment_method_activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final AccountRepository profileManager = ViaRiderApplication.getInstance().getAccountRepository();

        editTitle = findViewById(R.id.edit_cc_toolbar_title);
        descriptionView = findViewById(R.id.tvPaymentMethodsDescription);
        newProfileHeader = findViewById(R.id.llNewProfileHeader);
        rideCreditItem = findViewById(R.id.ride_credit_button);
        viaPassItem = findViewById(R.id.via_pass_button);
        // The pass item's title is formatted with the account's pass name.
        viaPassItem.setTitle(getString(R.string.viapass_title, profileManager.getPassName()));

        // profilesFlow comes from the base activity. When it is null the default title,
        // description and hidden add button are left as they are.
        if (profilesFlow != null) {
            editTitle.setText(getString(ProfileUtils.isNewProfileFlow(profilesFlow)
                    ? R.string.profile_new_title : profilesFlow.getPersonalType().getTextId()));
            // addButton may be null, so both new-profile setup steps check for it.
            if (ProfileUtils.isNewProfileFlow(profilesFlow) && addButton != null) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(this::onNewProfileClicked);
            }
            descriptionView.setText(getString(profilesFlow.getDescriptionId()));
        }
        if (getIntent().hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA")) {
            this.profileEmail = getIntent().getStringExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA");
        }
        // Payment items are filled only for a personal persona reached from an eligible screen;
        // otherwise the whole section is hidden.
        if (profilesFlow != null && profilesFlow.getPersonalType().equals(PersonaType.PERSONAL) && isProfileFlowEligible()) {
            setupPaymentItems();
        } else {
            findViewById(R.id.viaPaymentMethods).setVisibility(View.GONE);
        }
    }

    @Override
    protected void populateCards(GetAccountResponse response) {
        super.populateCards(response);
        // The new-profile header is updated only when a response arrives; a null response leaves
        // its visibility unchanged.
        if (response != null) {
            newProfileHeader.setVisibility(ProfileUtils.isNewProfileFlow(profilesFlow) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshCardsView() {
        // no op
    }

    @Override
    public void onDefaultCardSelected(long creditCardId) {
        defaultCardId = creditCardId;
        // The button is only ever enabled here. A later -1 leaves it in whatever state it already
        // has.
        if (creditCardId != -1 && addButton != null) {
            //card is selected
            addButton.setEnabled(true);
        }
    }

    @Override
    protected void handleEditCardResult(Intent data, AddEditCreditCardResponse addEditCreditCardResponse) {
        super.handleEditCardResult(data, addEditCreditCardResponse);
        // Only a newly added card, not an edited one, with returned details in one of the two new
        // business flows is marked default.
        if (!data.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false) && addEditCreditCardResponse.getPaymentMethodDetails() != null &&
                (ProfileUtils.ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.equals(profilesFlow) || ProfileUtils.ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE.equals(profilesFlow))) {
            markCardAsDefault(addEditCreditCardResponse.getPaymentMethodDetails());
        }
    }

    @Override
    public boolean isDefaultSelectionEnabled() {
        return true;
    }

    public void submitNewProfile() {
        // Nothing is sent when profilesFlow is null, and no progress is shown in that case.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this);
        } else {
            if (profilesFlow != null) {
                TrackingUtils.track(TrackType.TAP, "NEW_PROFILE_IN_ACCOUNT");
                progressLayout.setVisibility(View.VISIBLE);

                // The persona is built from the email, the selected default card and the flow's
                // persona type, with the remaining fields null.
                PersonaInfo personaInfo = new PersonaInfo(null, profileEmail, defaultCardId,
                        profilesFlow.getPersonalType(), null, null);
                new AddPersonaRequest(getWhoAmI(),
                        personaInfo, getCityId(), getClientDetails(), response -> onAddPersonaSuccess(response),
                        e -> onAddPersonaFailure(e)).send();
            }
        }
    }

    @Override
    public void onPromoCodesClicked() {
        launchActivity(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlowType() {
        return profilesFlow;
    }

}

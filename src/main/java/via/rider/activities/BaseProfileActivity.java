/*
 * Shows the rider's current persona and payment method in a shared ProfilePaymentView, and lets
 * the rider switch persona or open payment methods. onCreate finds the view and attaches its two
 * click listeners, each of which checks connectivity first. A persona switch sends a
 * ChoosePersonaRequest: success applies the new persona and redraws the view, and failure sends
 * auth errors and other API errors to different handlers. onResume redraws the view when a current
 * persona exists and the subclass asks for a refresh.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import bubble.dan.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.SessionManager;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;

public abstract class BaseProfileActivity extends BaseActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseProfileActivity.class);
    /**
     * Each listener is created once, so the getters always return the same instance.
     */
    private View.OnClickListener paymentClickListener = view -> this.onPaymentClicked(view);
    private View.OnClickListener profileClickListener = view -> this.onProfileClicked(view);

    protected ProfilePaymentView profilePaymentView;

    /**
     * Progress is hidden and the persona applied before the redraw, so the view shows the new
     * persona before the subclass hears of the type change.
     */
    private void onPersonaChosen(PersonaInfo chosenPersona, ChoosePersonaResponse response) {
        profilePaymentView.hideProgress();
        ProfileUtils.applyChosenPersona(response);
        updateProfileView();
        onPersonaTypeChanged(chosenPersona.getPersonaType());
    }

    /**
     * Rethrowing the error lets the catch clauses sort it by type: an AuthError goes to
     * AuthErrorHandler and any other APIError shows an error dialog; progress is hidden in both
     * cases.
     */
    private void handleApiError(APIError e) {
        profilePaymentView.hideProgress();
        try {
            throw e;
        } catch (AuthError authError) {
            AuthErrorHandler.handleAuthError(this, authError);
        } catch (APIError apiError) {
            showErrorDialog(e, null);
        }
    }

    private void onPaymentClicked(View v) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }
        openProfile();
    }

    private void onProfileClicked(View v) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }
        switchPersona();
    }

    private void updateCreditCardView() {
        // The payment method comes from the current persona's default payment method id; a null
        // result is treated as having no payment method.
        PaymentMethodDetails paymentMethodDetails = ObjectUtils.resolveOrNull(
                () -> ProfileUtils.getPaymentMethodDetails(ProfileUtils.getCurrentPersona().getDefaultPaymentMethodId()));

        // With no payment method, the label prompts the rider to add one and the icon is hidden;
        // otherwise only the icon's visibility is set here.
        if (paymentMethodDetails == null) {
            profilePaymentView.setCreditCardName(getString(R.string.add_payment_method));
            profilePaymentView.setCreditCardIconVisibility(View.GONE);
            profilePaymentView.updateCreditCardStyle(false, true);
        } else {
            profilePaymentView.setCreditCardIconVisibility(View.VISIBLE);
        }
    }

    /**
     * If there is no other persona, nothing happens and no progress is shown; otherwise progress
     * stays on until the response or the error handler hides it.
     */
    public void switchPersona() {
        PersonaInfo originPerson = ProfileUtils.getCurrentPersona();
        PersonaInfo destPerson = ProfileUtils.getOtherPersona();
        if (destPerson != null) {
            profilePaymentView.showProgress();
            // The change is tracked before the request is sent, whatever its outcome.
            ProfileUtils.trackPersonaChange(originPerson, destPerson, getAccessFromScreen(), SessionManager.getInstance().getLastHeartBeat());
            new ChoosePersonaRequest(
                    getWhoAmI(),
                    getCityId(),
                    getClientDetails(),
                    destPerson.getPersonaId(),
                    response -> onPersonaChosen(destPerson, response),
                    e -> handleApiError(e))
                    .send();
        }
    }

    @NonNull
    protected View.OnClickListener getPaymentClickListener() {
        return paymentClickListener;
    }

    @NonNull
    protected View.OnClickListener getProfileClickListener() {
        return profileClickListener;
    }

    protected abstract AccessFromScreenEnum getAccessFromScreen();

    protected abstract void onProfileVisibilityChanged(boolean visible);

    public abstract void onPersonaTypeChanged(PersonaType newType);

    public void openProfile() {
        ProfileUtils.openPaymentMethods(this, getAccessFromScreen(), false, findViewById(R.id.progress_layout));
    }
    /**
     * The view is hidden when setup reports no profile, and the persona type is read only when a
     * profile is available. The subclass hears the visibility every time, and the card view is
     * refreshed last.
     */
    public void updateProfileView() {
        boolean profileAvailable = ProfileUtils.setupProfilePaymentView(this, profilePaymentView, false, true, false, isPaymentVisible());
        profilePaymentView.setVisibility(profileAvailable ? View.VISIBLE : View.GONE);
        if (profileAvailable) {
            boolean enabled = ProfileUtils.getCurrentPersona().getPersonaType().equals(PersonaType.PERSONAL);
            profilePaymentView.setPersonalProfile(enabled);
        }
        onProfileVisibilityChanged(profileAvailable);
        updateCreditCardView();
    }

    protected void showAnnouncement(Announcement announcement) {
        DialogUtils.showAnnouncementDialog(this, announcement, DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PURCHASE, null, findViewById(R.id.progress_layout));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult()");

        // Only a successful result that carries the card extra shows the response message; super
        // still receives every result.
        if (requestCode == 14 &&
                resultCode == Activity.RESULT_OK && data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
            AddEditCreditCardResponse cardResponse = (AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
            DialogUtils.showMessage(this, cardResponse.getMessage());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profilePaymentView = findViewById(R.id.profilePaymentView);

        findViewById(R.id.paymentView);
        profilePaymentView.setProfileSelectionClickListener(getProfileClickListener());
        profilePaymentView.setPaymentMethodClickListener(getPaymentClickListener());
    }

    protected abstract boolean shouldRefreshProfile();

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps updateProfileView, which reads the current persona's type, from
        // running without a persona.
        if (ProfileUtils.getCurrentPersona() != null && shouldRefreshProfile()) {
            updateProfileView();
        }
    }

    /**
     * Payment is shown by default; subclasses override this to change what setupProfilePaymentView
     * receives.
     */
    protected boolean isPaymentVisible() {
        return true;
    }
}

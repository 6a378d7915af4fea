/*
 * Shows a rider's payment methods and runs add, edit, remove and set-default actions against the
 * backend, then reloads the account and redraws the list. onCreate reads the profile flow, persona
 * and source-screen extras and requests commuter-benefit bins. The account arrives through
 * loadAccount and populateCards, which builds a CreditCardsAdapter that reports taps back through
 * the PaymentMethodActionListener methods. Those methods send requests directly, or open the edit
 * screen or a web verification screen with request code 4, whose result returns in
 * onActivityResult. After a default change, an auto-refill prompt and then an auto-renew prompt
 * may follow, and a ChangePaymentMethodActivity finishes at the end of that chain. The progress
 * layout's visibility works as a busy flag: finish() is refused while it is visible, so each path
 * must hide it.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.adapters.CreditCardsAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CannotDeleteCreditCardError;
import via.rider.frontend.error.CardDoesNotBelongToRiderError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.request.DeleteCreditCardRequest;
import via.rider.frontend.request.EditCreditCardRequest;
import via.rider.frontend.request.SetAutoRefillRequest;
import via.rider.frontend.request.SetAutoRenewRequest;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.navigation.CardEditRequestBuilder;
import via.rider.listeners.ApiClientConnectionListener;
import via.rider.listeners.CardFlowCallback;
import via.rider.listeners.PaymentMethodActionListener;
import via.rider.managers.CallbackRegistry;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.viewModel.AddEditPaymentViewModel;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.payment.CardAnalyticsEvent;
import via.rider.tracking.logs.payment.CardChangeFailedEvent;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.TrackingUtils;

/**
 * Abstract base. Subclasses supply the four abstract hooks near the end. The class implements
 * PaymentMethodActionListener so that populateCards can hand `this` to the adapter as its
 * listener.
 */
public abstract class BasePaymentMethodsActivity extends BaseActivity implements PaymentMethodActionListener {

    /**
     * Read in handleEditCardResult to tell an edited card from a newly added one. The key string
     * names EditPaymentMethodsActivity because that screen puts the flag into its result.
     */
    private static final String EXTRA_IS_EDIT = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT";
    /**
     * Read in onCreate and in getFromScreenExtra. When it is absent, both fall back to
     * AccessFromScreenEnum.Billing.
     */
    private static final String FROM_SCREEN_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA";
    /**
     * Holds the ProfilesFlow as an int ordinal. onCreate turns it back into the enum with
     * ProfilesFlow.getType.
     */
    private static final String PROFILE_FLOW_TYPE_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA";
    /**
     * Holds a serialized PersonaInfo. When it is absent, personaInfo stays null and the persona
     * lookups fall back to ProfileUtils.getCurrentPersona().
     */
    private static final String PERSONA_INFO_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA";

    private static final ViaLogger logger = ViaLogger.getLogger(BasePaymentMethodsActivity.class);

    /**
     * Fields are protected so subclasses can reach the views and persona state. profilesFlow is
     * forced to null in onCreate when profiles are disabled.
     */
    protected RecyclerView recyclerView;
    protected View addButton;
    protected View paymentDefaultsLayout;
    protected RelativeLayout progressLayout;
    protected ProfileUtils.ProfilesFlow profilesFlow;
    protected PersonaInfo personaInfo;

    /**
     * Made visible only at the end of populateCards, after the first account has been shown.
     */
    private View cardShortInfoContainer;
    /**
     * Stays null until CommuterBenefitsRequest succeeds. The bins are forwarded to the edit screen
     * only when the list is non-empty.
     */
    private ArrayList<String> commuterBenefitBins;
    /**
     * The last account applied by populateCards. It is passed as an extra to the edit screen and
     * can still be null if that screen opens before the first load.
     */
    private GetAccountResponse accountResponse;
    /**
     * Rebuilt on every populateCards call. It is null before the first load, which is why
     * markCardAsDefault and confirmSetDefaultCard check it.
     */
    private CreditCardsAdapter cardsAdapter;

    /**
     * Obtained in onCreate. The card-flow callbacks reach it through the outer instance to report
     * saved cards and payment errors.
     */
    private AddEditPaymentViewModel viewModel;
    /**
     * Ensures the first account fetch runs once. Whichever of onApiClientConnected and
     * onApiClientConnectionFailed comes first clears it and starts the fetch.
     */
    private boolean connectionPending = true;
    /**
     * -1 means no default was chosen on this screen. getDefaultCardId then falls back to the
     * persona's stored default in edit or new profile flows. deleteCard resets it to -1 when the
     * tracked card is removed.
     */
    protected long defaultCardId = -1;
    /**
     * Set in changeDefaultCard just before UpdatePersonaRequest to the persona's current default
     * payment method id. It is reported in the change event on both success and failure.
     */
    protected long profileId = -1;
    /**
     * The id of the card being made default. It is recorded with profileId so that both outcomes
     * of the request report the same pair.
     */
    protected long pendingCardId = -1;
    /**
     * Replaced in onCreate from the intent, with Billing as the fallback. It is passed on to the
     * edit screen and the verification builder.
     */
    protected AccessFromScreenEnum accessFromScreen = AccessFromScreenEnum.NotAvailable;

    /**
     * Error handler for the commuter-benefits request started in onCreate.
     */
    private class CommuterBenefitsErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // Rethrowing the error lets the catch clauses dispatch on its runtime type. AuthError
            // goes to AuthErrorHandler and any other APIError goes to the generic error dialog, so
            // the more specific clause must stay first.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(BasePaymentMethodsActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(error, null);
            }

            // Hides the progress layout whatever the error type, so the screen is no longer held
            // open by finish().
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Calls the subclass hook first, then moves the adapter's default highlight. The adapter may
     * still be null before the first populateCards.
     */
    protected void markCardAsDefault(final PaymentMethodDetails paymentMethod) {
        this.onDefaultCardSelected(paymentMethod.getId());
        if (cardsAdapter != null) {
            cardsAdapter.setDefaultCardId(paymentMethod.getId());
        }
    }

    /**
     * Returns early with a no-connection dialog when offline. Otherwise it shows progress, builds
     * the analytics event and sends the delete request. On success it reloads the account and lets
     * onDefaultCardChanged apply it. On failure onDeleteCardError records the event as failed.
     */
    protected void deleteCard(final PaymentMethodDetails paymentMethod) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);

        // resolveOrNull and resolveOrElse guard the chained getters. A method without viewable
        // card details yields a null last-four value and false for the commuter-benefit flag.
        CardAnalyticsEvent analyticsEvent = new CardAnalyticsEvent(
                ObjectUtils.resolveOrNull(() -> paymentMethod.getViewableCardDetails().getLastFourDigits()),
                ObjectUtils.resolveOrElse(() -> paymentMethod.getViewableCardDetails().isCommuterBenefit(), false),
                paymentMethod.getName(),
                paymentMethod.getPaymentMethod().getServerName()
        );

        new DeleteCreditCardRequest(
                getWhoAmI(),
                paymentMethod.getId(),
                getCityId(),
                getClientDetails(),
                new ResponseListener<DefaultCreditCardResponse>() {
                    @Override
                    public void onResponse(DefaultCreditCardResponse response) {
                        progressLayout.setVisibility(View.GONE);
                        // Unboxes the id for comparison with the long field. If the removed card
                        // was the default chosen here, the field goes back to -1 so
                        // getDefaultCardId can fall back to the persona's default.
                        if (defaultCardId == paymentMethod.getId().longValue()) {
                            defaultCardId = -1;
                        }
                        // The account is reloaded because the server decides what remains and
                        // which method becomes default. The delete response goes along so its
                        // message can be shown.
                        loadAccount(
                                getAccountResponse -> onDefaultCardChanged(getAccountResponse, paymentMethod, response, analyticsEvent),
                                err -> recordSuccessAnalytics(analyticsEvent),
                                new RequestFailureInvestigation(getClass(), "onActivityResult")
                        );
                        // loadAccount above makes the progress layout visible; this line hides it
                        // again while the reload is pending.
                        progressLayout.setVisibility(View.GONE);
                    }
                },
                err -> onDeleteCardError(analyticsEvent, err)
        ).send();
    }

    // region: edit card
    private void onCardEditError(APIError exc) {
        // Error path of the AddPaymentMethodRequest sent in the edit flow. It clears progress so
        // the screen can close, shows the error and logs it.
        progressLayout.setVisibility(View.GONE);
        showErrorDialog(exc, null);
        BasePaymentMethodsActivity.logger.error(BasePaymentMethodsActivity.class.getSimpleName() + " onCardEdit.onError:", exc);
    }

    /**
     * Registers a CardFlowCallback with CallbackRegistry, then opens the web verification screen
     * with request code 4. When that screen reports a tokenized method, the callback sends
     * EditCreditCardRequest and passes the outcome to the view model. The callback is set before
     * the URL check, so it is registered even when only the error message is shown.
     */
    private void startEditCardVerification(final PaymentMethodDetails paymentMethod, final WebVerificationResponse webVerificationResponse) {
        progressLayout.setVisibility(View.GONE);
        CardFlowCallback callback = new CardFlowCallback() {
            @Override
            public void onPaymentMethodAdded(BaseActivity activity, String cardId, String paymentProviderType, boolean isVerifyFlow, View progressBar, String tag) {

                // The provider type string and card id come from the verification screen and are
                // wrapped as the replacement method.
                PaymentMethodForInit paymentMethodForInit = new PaymentMethodForInit(PaymentMethodType.forValue(paymentProviderType), cardId);
                BaseRequest request;
                // Identity, city and client details come from the activity passed into the
                // callback, not from this one. The id of the card being replaced is read from that
                // activity's EXTRA_CARD_TO_EDIT extra and is null when the extra is absent.
                request = new EditCreditCardRequest(
                        activity.getWhoAmI(),
                        activity.getCityId(),
                        activity.getClientDetails(),
                        getCardToEditExtra(activity) != null ? getCardToEditExtra(activity).getId() : null,
                        paymentMethodForInit,
                        (AddEditCreditCardResponse addEditCreditCardResponse) -> onEditCardVerified(activity, paymentMethod, tag, progressBar, addEditCreditCardResponse),
                        (APIError apiError) -> onEditCardFailed(activity, paymentMethodForInit, tag, progressBar, apiError)
                );

                request.send();
            }

            // Reports the saved card to the view model with the edit flag set and the original
            // method. It then hides the progress bar the callback was given, which may be null.
            private void onEditCardVerified(
                    BaseActivity2 activity,
                    PaymentMethodDetails paymentMethod,
                    String tag,
                    View progressBar,
                    AddEditCreditCardResponse addEditCreditCardResponse
            ) {
                BasePaymentMethodsActivity.this.viewModel.onCreditCardSaved(
                        activity,
                        addEditCreditCardResponse,
                        true,
                        paymentMethod,
                        tag,
                        true,
                        getFromScreenExtra(activity)
                );
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Forwards the failure to the view model together with the replacement method that was
            // sent, so the error screen can refer to it.
            private void onEditCardFailed(
                    BaseActivity2 activity,
                    PaymentMethodForInit paymentMethod,
                    String tag,
                    View progressBar,
                    APIError exc
            ) {
                BasePaymentMethodsActivity.this.viewModel.onPaymentError(
                        activity,
                        exc,
                        paymentMethod,
                        null,
                        progressBar,
                        tag,
                        getFromScreenExtra(activity)
                );
            }


            // Cancelling verification needs no handling here; the list stays as it was.
            @Override
            public void onCanceled() {

            }
        };

        CallbackRegistry.getInstance().setCardFlowCallback(callback);

        // The verification screen needs a URL. When the URL is empty, a generic server error is
        // shown and nothing is launched.
        if (TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            DialogUtils.showMessage(this, this.getString(R.string.error_server));
        } else {
            // Unlike the add flow, the builder also carries the original method so the
            // verification screen knows which card is being replaced. The persona id is the
            // current persona's, not this.personaInfo's.
            CardEditRequestBuilder builder = new CardEditRequestBuilder();
            builder.setActivity(this);
            builder.setWebVerificationResponse(webVerificationResponse);
            builder.setPersonaId(ProfileUtils.getCurrentPersona().getPersonaId());
            builder.setOriginalPaymentMethod(paymentMethod);
            builder.setAccessFromScreen(accessFromScreen);

            Intent intent = builder.build();

            // Request code 4 is shared by the add, edit and verification screens; onActivityResult
            // handles only that code.
            this.launchActivityForResult(intent, 4);
        }
    }
    // endregion

    // region: add card
    private void onAddCardError(APIError exc) {
        // Error path of the AddPaymentMethodRequest in the add flow. It mirrors onCardEditError
        // but logs under the add label.
        progressLayout.setVisibility(View.GONE);
        showErrorDialog(exc, null);
        BasePaymentMethodsActivity.logger.error(BasePaymentMethodsActivity.class.getSimpleName() + " onAddCard.onError:", exc);
    }

    /**
     * Hides progress first because the web session request has returned. Here the callback is
     * registered only when a URL exists, and the resulting AddCreditCardRequest attaches the card
     * to the current persona's id.
     */
    private void startAddCardVerification(final WebVerificationResponse webVerificationResponse) {
        progressLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            DialogUtils.showMessage(this, this.getString(R.string.error_server));
        } else {
            CardFlowCallback callback = new CardFlowCallback() {
                @Override
                public void onPaymentMethodAdded(BaseActivity activity, String cardId, String paymentProviderType, boolean isVerifyFlow, View progressBar, String tag) {

                    // Build the payment details
                    PaymentMethodForInit paymentMethod = new PaymentMethodForInit(PaymentMethodType.forValue(paymentProviderType), cardId);

                    // Make the add payment request
                    new AddCreditCardRequest(
                            activity.getWhoAmI(),
                            activity.getCityId(),
                            activity.getClientDetails(),
                            paymentMethod,
                            ProfileUtils.getCurrentPersona().getPersonaId(),
                            addEditCreditCardResponse -> onAddCardVerified(activity, tag, progressBar, addEditCreditCardResponse),
                            exc -> onAddCardFailed(activity, paymentMethod, progressBar, tag, exc)
                    ).send();
                }

                // Reports a new card: the edit flag is false and there is no original method.
                private void onAddCardVerified(BaseActivity2 activity, String tag, View progressBar, AddEditCreditCardResponse addEditCreditCardResponse) {
                    BasePaymentMethodsActivity.this.viewModel.onCreditCardSaved(
                            activity,
                            addEditCreditCardResponse,
                            false,
                            null,
                            tag,
                            true,
                            getFromScreenExtra(activity)
                    );
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                // Same forwarding as in the edit flow, with the method built from the verification
                // result.
                private void onAddCardFailed(BaseActivity2 activity, PaymentMethodForInit paymentMethod, View progressBar, String tag, APIError exc) {
                    BasePaymentMethodsActivity.this.viewModel.onPaymentError(
                            activity,
                            exc,
                            paymentMethod,
                            null,
                            progressBar,
                            tag,
                            getFromScreenExtra(activity)
                    );
                }

                // A cancelled add leaves the list untouched.
                @Override
                public void onCanceled() {

                }
            };
            CallbackRegistry.getInstance().setCardFlowCallback(callback);

            CardEditRequestBuilder builder = new CardEditRequestBuilder();
            builder.setActivity(this);
            builder.setWebVerificationResponse(webVerificationResponse);
            builder.setPersonaId(ProfileUtils.getCurrentPersona().getPersonaId());
            builder.setAccessFromScreen(accessFromScreen);

            Intent intent = builder.build();

            // Launched with request code 4, so the result also passes through onActivityResult.
            this.launchActivityForResult(intent, 4);
        }
    }
    // endregion

    // region: open edit payment method
    private void openAddPaymentMethod() {
        // Native add path, used when the configuration does not select the web processor. The tap
        // is tracked before the screen opens.
        TrackingUtils.track(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);

        // May be null if the account has not loaded yet.
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", this.accountResponse);

        // Bins are added only when some were loaded.
        if (this.commuterBenefitBins != null && !this.commuterBenefitBins.isEmpty()) {
            intent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", this.commuterBenefitBins);
        }

        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", accessFromScreen);

        // Persona id and type are sent only in a profiles flow with a known persona. Otherwise a
        // ChangePaymentMethodActivity sends SELF_BUSINESS as the type, and other subclasses send
        // no persona extras.
        if (this.profilesFlow != null && this.personaInfo != null) {
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", this.personaInfo.getPersonaId());
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", this.personaInfo.getPersonaType());
        } else if (this instanceof ChangePaymentMethodActivity) {
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", PersonaType.SELF_BUSINESS);
        }

        launchActivityForResult(intent, 4);
    }

    /**
     * Native edit path. It sends the card to edit and the account, but no access-screen or persona
     * extras, unlike openAddPaymentMethod.
     */
    private void openEditPaymentMethod(PaymentMethodDetails paymentMethod) {
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);

        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", paymentMethod);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", this.accountResponse);

        if (this.commuterBenefitBins != null && !this.commuterBenefitBins.isEmpty()) {
            intent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", this.commuterBenefitBins);
        }

        this.launchActivityForResult(intent, 4);
    }
    // endregion

    private void onRemoveCardConfirmed(PaymentMethodDetails paymentMethod, DialogInterface dialog, int which) {
        BasePaymentMethodsActivity.logger.debug("Remove card confirmed");
        deleteCard(paymentMethod);
    }

    /**
     * Completion of the GOOGLE_PAY edit flow only clears progress; 8 is the value of View.GONE.
     * The list is not reloaded here.
     */
    private void onGooglePayEditNonce() throws Exception {
        BasePaymentMethodsActivity.logger.debug("Linked to GPat card edit: nonce generated");
        this.progressLayout.setVisibility(8);
    }

    /**
     * Error or cancel of the same flow; it also only clears progress.
     */
    private void onGooglePayEditError(Throwable th) throws Exception {
        BasePaymentMethodsActivity.logger.debug("Linked to GPat card edit: error or cancel");
        this.progressLayout.setVisibility(8);
    }

    /**
     * Positive button of the set-default confirmation; it sends the server update through
     * setDefaultCard.
     */
    private void onChangeDefaultConfirmed(PaymentMethodDetails paymentMethod, DialogInterface dialog, int which) {
        BasePaymentMethodsActivity.logger.debug("askSetDefaultCard, Change default card confirmed: " + this.profilesFlow);
        setDefaultCard(paymentMethod);
    }

    /**
     * Both answers send the auto-refill request, with enable set to true or false.
     */
    private void onEnableAutoRefillYes(DialogInterface dialog, int which) {
        BasePaymentMethodsActivity.logger.debug("enable auto refill - yes");
        setRideCreditAutoRefill(true);
    }

    private void onEnableAutoRefillNo(DialogInterface dialog, int which) {
        BasePaymentMethodsActivity.logger.debug("enable auto refill - no");
        setRideCreditAutoRefill(false);
    }

    /**
     * Both answers send the auto-renew request, with enable set to true or false.
     */
    private void onEnableAutoRenewYes(DialogInterface dialog, int which) {
        BasePaymentMethodsActivity.logger.debug("enable auto renew - yes");
        setViaPassAutoRenew(true);
    }

    private void onEnableAutoRenewNo(DialogInterface dialog, int which) {
        BasePaymentMethodsActivity.logger.debug("enable auto renew - no");
        setViaPassAutoRenew(false);
    }

    /**
     * Returns true only when the dialog was shown, meaning the resolved persona has auto-refill
     * on. The caller then skips the direct auto-renew prompt, because afterSettingAutoRefill or
     * the error listener's dialog opens it later.
     */
    private boolean promptAutoRefillForDefault() {
        // The persona is looked up again by id so its flags reflect the latest personas rather
        // than the copy taken from the intent.
        PersonaInfo personaInfo = this.personaInfo != null ? ProfileUtils.getPersonaById(this.personaInfo.getPersonaId()) : null;
        if (personaInfo == null) {
            personaInfo = ProfileUtils.getCurrentPersona();
        }
        if (personaInfo == null || !personaInfo.isAutorefill()) {
            return false;
        }
        DialogUtils.showConfirmationDialog(
                this,
                getString(R.string.edit_card_enable_autorefill_for_new_default),
                getString(R.string.yes),
                (dialog, which) -> onEnableAutoRefillYes(dialog, which),
                getString(R.string.no),
                (dialog, which) -> onEnableAutoRefillNo(dialog, which),
                false
        );
        return true;
    }

    /**
     * Runs the settings chain for a new default: auto-refill first, and auto-renew right away only
     * when auto-refill was not prompted. Example: a persona with auto-refill off and auto-renew on
     * goes straight to the auto-renew dialog.
     */
    protected void promptDefaultCardSettings() {
        if (!promptAutoRefillForDefault()) {
            promptAutoRenewForDefault();
        }
    }

    /**
     * Tracks the click before any dialog. A CREDIT_CARD without viewable details shows no
     * confirmation. Any other type gets the second message, which has no card digits.
     */
    private void askRemoveCard(PaymentMethodDetails paymentMethod) {
        trackRemoveCardClick(paymentMethod);
        switch (paymentMethod.getPaymentMethod()) {
            case CREDIT_CARD:
                if (paymentMethod.getViewableCardDetails() != null) {
                    confirmRemoveCard(paymentMethod,
                            getString(R.string.edit_card_remove_confirmation,
                                    paymentMethod.getViewableCardDetails().getLastFourDigits()));
                }
                break;
            default:
                confirmRemoveCard(paymentMethod, getString(R.string.edit_card_remove_confirmation_gpay));
                break;
        }
    }

    /**
     * Only "yes" leads to deleteCard; "no" only logs.
     */
    private void confirmRemoveCard(PaymentMethodDetails paymentMethod, String message) {
        DialogUtils.showConfirmationDialog(
                this,
                message,
                getString(R.string.yes),
                (dialog, which) -> onRemoveCardConfirmed(paymentMethod, dialog, which),
                getString(R.string.no),
                (dialog, which) -> BasePaymentMethodsActivity.logger.debug("Remove card denied"),
                false
        );
    }

    /**
     * When the profiles flow requires confirmation, this picks a message and asks first. Otherwise
     * it marks the card as default locally through markCardAsDefault and the subclass hook,
     * without a server request, and only if the adapter exists.
     */
    private void confirmSetDefaultCard(final PaymentMethodDetails paymentMethod) {
        if (ProfileUtils.shouldConfirmDefaultChange(this.profilesFlow)) {

            String message = getString(R.string.edit_card_set_default_confirmation);
            // For a non-CREDIT_CARD method, auto-refill is checked before auto-renew. Example: a
            // persona with both flags on and the auto-refill feature flag off gets only the refill
            // warning. With both feature flags on, the plain confirmation stays.
            if (paymentMethod.getPaymentMethod() != null && !PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethod())) {
                PersonaInfo personaInfo = null;
                if (this.personaInfo != null) {
                    personaInfo = ProfileUtils.getPersonaById(this.personaInfo.getPersonaId());
                }
                if (personaInfo == null) {
                    personaInfo = ProfileUtils.getCurrentPersona();
                }
                if (personaInfo != null) {
                    String methodName = ProfileUtils.getPaymentMethodDisplayName(paymentMethod);
                    if (personaInfo.isAutorefill() && !featureFlags.isAutoRefillWithGooglePayEnabled()) {
                        message = getString(R.string.pm_cant_autorefill_ride_credit_warning, methodName);
                    } else if (personaInfo.isAutorenew() && !featureFlags.isAutoRenewWithGooglePayEnabled()) {
                        message = getString(R.string.pm_cant_autorenew_viapass_warning, methodName);
                    }
                }
            } else if (ProfileUtils.hasBusinessProfile() && this.personaInfo != null) {
                // For a credit card when the rider has a business profile, the wording depends on
                // whether the persona being edited is PERSONAL or not.
                message = getString(this.personaInfo.getPersonaType() == PersonaType.PERSONAL ?
                        R.string.edit_card_set_default_personal_confirmation :
                        R.string.edit_card_set_default_business_confirmation);
            }
            DialogUtils.showConfirmationDialog(
                    this,
                    message,
                    getString(R.string.yes),
                    (dialog, which) -> onChangeDefaultConfirmed(paymentMethod, dialog, which),
                    getString(R.string.no),
                    (dialog, which) -> BasePaymentMethodsActivity.logger.debug("Change default card denied"),
                    false
            );
        } else if (cardsAdapter != null)
            markCardAsDefault(paymentMethod);
    }

    /**
     * Called after a new card is added. With no profiles flow and more than one profile, it only
     * shows an informational dialog. With no flow and exactly one profile, it asks whether to make
     * the card default. In a flow with a typed persona, it asks with the persona label filled in.
     * A commuter-benefit credit card picks the variant string in each case.
     */
    private void askSetNewCardAsDefault(PaymentMethodDetails newPaymentMethod) {
        if (ProfileUtils.shouldConfirmDefaultChange(this.profilesFlow) || this.profilesFlow == null) {
            // Stays null when no case matches, for example a flow without a persona type; the
            // check below then shows nothing.
            String message = null;
            if (this.profilesFlow == null && ProfileUtils.getProfilesCount() > 1) {
                DialogUtils.showDialog(
                        this,
                        null,
                        newPaymentMethod != null &&
                                PaymentMethodType.CREDIT_CARD.equals(newPaymentMethod.getPaymentMethod()) &&
                                newPaymentMethod.getViewableCardDetails() != null &&
                                newPaymentMethod.getViewableCardDetails().isCommuterBenefit() ?
                                getString(R.string.edit_card_set_new_as_default_cb_notification) :
                                getString(R.string.edit_card_set_new_as_default_notification),
                        getString(R.string.got_it)
                );
            } else {
                // Example: no flow, one profile, commuter-benefit card, so the message is
                // edit_card_set_new_as_default_cb.
                if (this.profilesFlow == null && ProfileUtils.getProfilesCount() == 1) {
                    message = newPaymentMethod != null &&
                            PaymentMethodType.CREDIT_CARD.equals(newPaymentMethod.getPaymentMethod()) &&
                            newPaymentMethod.getViewableCardDetails() != null &&
                            newPaymentMethod.getViewableCardDetails().isCommuterBenefit() ?
                            getString(R.string.edit_card_set_new_as_default_cb) :
                            getString(R.string.edit_card_set_new_as_default);

                } else if (this.profilesFlow != null && this.personaInfo != null && this.personaInfo.getPersonaType() != null) {
                    // The persona type's label is lowercased and substituted into the
                    // profile-specific format string.
                    message = String.format(
                            getString(newPaymentMethod != null &&
                                    PaymentMethodType.CREDIT_CARD.equals(newPaymentMethod.getPaymentMethod()) &&
                                    newPaymentMethod.getViewableCardDetails() != null &&
                                    newPaymentMethod.getViewableCardDetails().isCommuterBenefit() ?
                                    R.string.edit_card_set_new_as_default_cb_profile : R.string.edit_card_set_new_as_default_profile),
                            getString(this.personaInfo.getPersonaType().getTextId()).toLowerCase());

                }
                if (!TextUtils.isEmpty(message)) {
                    // "Yes" makes the new card default through onAutoRefillPromptConfirmed; "no"
                    // only logs.
                    DialogUtils.showConfirmationDialog(
                            this,
                            message,
                            getString(R.string.yes),
                            (dialog, which) -> onAutoRefillPromptConfirmed(newPaymentMethod, dialog, which),
                            getString(R.string.no),
                            (dialog, which) -> BasePaymentMethodsActivity.logger.debug("enable auto refill - no"),
                            false
                    );
                }
            }
        }
    }

    /**
     * Handles "yes" on the new-card prompt by sending the default change.
     */
    private void onAutoRefillPromptConfirmed(PaymentMethodDetails paymentMethod, DialogInterface dialog, int which) {
        BasePaymentMethodsActivity.logger.debug("showAskSetCardToDefault, enable auto refill - yes: " + this.profilesFlow);
        setDefaultCard(paymentMethod);
    }

    /**
     * Swaps the rider account into the cached response and re-sorts its methods by id. It does
     * nothing if either side is null, and it does not rebuild the adapter.
     */
    private void updateRiderAccount(RiderAccount riderAccount) {
        if (this.accountResponse != null && riderAccount != null) {
            this.accountResponse.setRiderAccount(riderAccount);
            Collections.sort(
                    this.accountResponse.getRiderAccount().getPaymentMethodDetails(),
                    (o1, o2) -> Long.valueOf(o1.getId().longValue() - o2.getId().longValue()).intValue()
            );
        }
    }

    /**
     * Applies the account reloaded after a delete. It stores the account and profile, updates
     * payment state from the delete response, redraws and records success. With no server message,
     * it starts the default settings prompts if the removed entry was marked default; otherwise it
     * shows the message first.
     */
    private void onDefaultCardChanged(
            GetAccountResponse response,
            PaymentMethodDetails paymentMethodDetails,
            DefaultCreditCardResponse changeDefaultPaymentMethodResponse,
            CardAnalyticsEvent analyticsEvent
    ) {
        ViaRiderApplication.getInstance().getAccountRepository().setRiderAccount(response.getRiderAccount());
        saveRiderProfile(response.getRiderAccount().getRiderProfile());
        ViaRiderApplication.getInstance().getAccountRepository().setAccountResponse(response);
        ViaRiderApplication.getInstance().getPaymentStateRepository().updateFromCardResponse(changeDefaultPaymentMethodResponse);
        populateCards(response);
        recordSuccessAnalytics(analyticsEvent);
        if (TextUtils.isEmpty(changeDefaultPaymentMethodResponse.getMessage())) {
            if (paymentMethodDetails.isDefault())
                promptDefaultCardSettings();
        } else {
            DialogUtils.showMessage(this,
                    changeDefaultPaymentMethodResponse.getMessage(),
                    (dialog, which) -> afterDefaultCardChange(paymentMethodDetails, response, dialog, which));
        }
    }

    /**
     * Runs when the delete message is dismissed. With no methods left in the account, it closes
     * the screen, which works only if progress is hidden by then.
     */
    private void afterDefaultCardChange(PaymentMethodDetails newDefaultCard, GetAccountResponse getAccountResponse, DialogInterface dialog, int which) {
        if (newDefaultCard.isDefault()) {
            promptDefaultCardSettings();
        }
        if (getAccountResponse.getRiderAccount().getPaymentMethodDetails() == null ||
                getAccountResponse.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
            finish();
        }
    }

    /**
     * Null-safe, so callers may pass a missing event.
     */
    private void recordSuccessAnalytics(CardAnalyticsEvent analyticsEvent) {
        if (analyticsEvent != null) {
            analyticsEvent.markCompleted();
            analyticsEvent.setSuccess(true);
            AnalyticsTracker.getInstance().trackAnalyticsLog(analyticsEvent);
        }
    }

    /**
     * Ignores a null response. It otherwise sorts the account's methods in place by id, filters
     * them, builds a new adapter, hides progress, shows the info container and calls the subclass
     * refresh. Each call replaces the adapter.
     */
    protected void populateCards(GetAccountResponse getAccountResponse) {

        if (getAccountResponse != null) {
            this.accountResponse = getAccountResponse;
            if (getAccountResponse.getRiderAccount().getPaymentMethodDetails() != null &&
                    !getAccountResponse.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
                Collections.sort(
                        this.accountResponse.getRiderAccount().getPaymentMethodDetails(),
                        (o1, o2) -> Long.valueOf(o1.getId().longValue() - o2.getId().longValue()).intValue()
                );
            }
            // The add button is disabled when no default id can be resolved; this method never
            // enables it.
            if (addButton != null && getDefaultCardId() == -1)
                addButton.setEnabled(false);

            List<PaymentMethodDetails> paymentMethods = new ArrayList<>();
            // Only for a PERSONAL persona inside a profiles flow, corporate-only cards are left
            // out. Methods without viewable details are always kept.
            if (personaInfo != null && personaInfo.getPersonaType() == PersonaType.PERSONAL && this.profilesFlow != null) {
                for (PaymentMethodDetails paymentMethod : accountResponse.getRiderAccount().getPaymentMethodDetails()) {
                    if (paymentMethod.getViewableCardDetails() == null ||
                            !paymentMethod.getViewableCardDetails().isCorporateOnly())
                        paymentMethods.add(paymentMethod);
                }
            } else {
                paymentMethods.addAll(this.accountResponse.getRiderAccount().getPaymentMethodDetails());
            }
            Collections.sort(
                    paymentMethods,
                    (o1, o2) -> PaymentMethodType.GOOGLE_PAY.equals(o1.getPaymentMethod()) ? Integer.MIN_VALUE : 0
            );
            // The adapter gets the subclass's flow type, the resolved default id and this activity
            // as its action listener.
            this.cardsAdapter = new CreditCardsAdapter(this, getProfilesFlowType(), paymentMethods, getDefaultCardId(), this);
            this.cardsAdapter.setDefaultSelectionEnabled(isDefaultSelectionEnabled());
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(this.cardsAdapter);

            // Hiding progress here is what lets finish() proceed after a load.
            progressLayout.setVisibility(View.GONE);
            cardShortInfoContainer.setVisibility(View.VISIBLE);
            refreshCardsView();
        }
    }

    // region: Action listener delegation
    @Override
    public void onAddPaymentMethod() {
        // With the web payment processor configured, it requests a web session and continues in
        // startAddCardVerification. Otherwise it opens the native add screen. false is the
        // fallback if the flag cannot be resolved.
        if (ObjectUtils.resolveOrElse(this::isAddCardWebProcessor, false)) {
            progressLayout.setVisibility(View.VISIBLE);
            // The error listener comes before the response listener in this request's arguments.
            new AddPaymentMethodRequest(
                    getClientDetails(),
                    null,
                    getCityId(),
                    "add_payment_method",
                    LocaleUtils.getLocale(this),
                    null,
                    BasePaymentMethodsActivity.this::onAddCardError,
                    BasePaymentMethodsActivity.this::startAddCardVerification
            ).send();
        } else {
            openAddPaymentMethod();
        }
    }

    @Override
    public void onPromoCodesClicked() {
        launchActivity(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    public void onEditPaymentMethod(PaymentMethodDetails paymentMethod) {
        // APPLE_PAY shows the unsupported message. GOOGLE_PAY runs the payment method flow.
        // CREDIT_CARD and SEPA take the web or native edit path. Any other type does nothing.
        if (PaymentMethodType.APPLE_PAY.equals(paymentMethod.getPaymentMethod())) {
            showApplePayUnsupported(paymentMethod.getPaymentMethod());
        } else if (PaymentMethodType.GOOGLE_PAY.equals(paymentMethod.getPaymentMethod())) {
            progressLayout.setVisibility(View.VISIBLE);
            // ignoreElement turns the flow into a completion signal, dropping any emitted value.
            // Both outcomes only clear progress, and the subscription is passed to addDisposable.
            addDisposable(startPaymentMethodFlow(
                    new PaymentRequest(0, "USD", true, false),
                    paymentMethod.getPaymentMethod(),
                    PaymentAction.ADD_PAYMENT_METHOD,
                    null,
                    paymentMethod.getPaymentProviderType()
            ).ignoreElement().subscribe(() -> onGooglePayEditNonce(), (th) -> onGooglePayEditError(th)));
        } else if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethod()) ||
                PaymentMethodType.SEPA.equals(paymentMethod.getPaymentMethod())
        ) {
            // Reads the same configuration flag as the add path.
            if (ObjectUtils.resolveOrElse(this::isEditCardWebProcessor, false)) {
                progressLayout.setVisibility(View.VISIBLE);
                new AddPaymentMethodRequest(getClientDetails(),
                        null,
                        getCityId(),
                        "add_payment_method",
                        LocaleUtils.getLocale(this),
                        null,
                        BasePaymentMethodsActivity.this::onCardEditError,
                        (webVerificationResponse) -> startEditCardVerification(paymentMethod, webVerificationResponse)
                ).send();
            } else {
                openEditPaymentMethod(paymentMethod);
            }
        }
    }

    /**
     * APPLE_PAY cannot become default here. Every other type goes through confirmSetDefaultCard.
     */
    @Override
    public void onSetDefaultPaymentMethod(PaymentMethodDetails paymentMethod) {
        if (PaymentMethodType.APPLE_PAY.equals(paymentMethod.getPaymentMethod())) {
            showApplePayUnsupported(paymentMethod.getPaymentMethod());
        } else {
            confirmSetDefaultCard(paymentMethod);
        }
    }

    /**
     * Always asks before removing.
     */
    @Override
    public void onRemovePaymentMethod(PaymentMethodDetails paymentMethod) {
        askRemoveCard(paymentMethod);
    }
    // endregion

    private void showApplePayUnsupported(@NonNull PaymentMethodType type) {
        DialogUtils.showMessage(this, getString(R.string.pm_cant_switch_to_apple_pay));
    }

    /**
     * Public entry point; no web processor token is sent.
     */
    public void setDefaultCard(PaymentMethodDetails newDefaultCard) {
        changeDefaultCard(newDefaultCard, null);
    }

    // region: default card settings
    private void changeDefaultCard(final PaymentMethodDetails newDefaultCard, final String webProcessorToken) {

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }

        PersonaInfo personaInfo = ProfileUtils.getCurrentPersona();
        if (this.personaInfo != null) {
            personaInfo = this.personaInfo;
        } else if (personaInfo == null) {
            personaInfo = null;
        }
        if (personaInfo != null && newDefaultCard != null) {
            // Picking the card that is already the persona's default sends null as the new default
            // id. Example: stored default 42, card 42 gives null; card 17 gives 17.
            Long newDefaultCardId = (newDefaultCard.getId().equals(personaInfo.getDefaultPaymentMethodId())) ?
                    null : newDefaultCard.getId();

            progressLayout.setVisibility(View.VISIBLE);
            PersonaInfo newDefaultCardPersona = new PersonaInfo(
                    personaInfo.getPersonaId(),
                    personaInfo.getEmail(),
                    newDefaultCardId,
                    personaInfo.getPersonaType(),
                    personaInfo.isAutorenew(),
                    personaInfo.isAutorefill()
            );
            // The persona's current default id is captured before the request, and the target card
            // id after it. Both go into the analytics event for either outcome.
            this.profileId = ProfileUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId());
            this.pendingCardId = newDefaultCard.getId();
            BaseRequest request = new UpdatePersonaRequest(
                    getWhoAmI(),
                    getCityId(),
                    getClientDetails(),
                    newDefaultCardPersona,
                    (TextUtils.isEmpty(webProcessorToken)) ? null : new PaymentMethod(webProcessorToken, newDefaultCard.getPaymentMethod()),
                    new ResponseListener<UpdatePersonaResponse>() {

                        @Override
                        public void onResponse(UpdatePersonaResponse response) {
                            // The returned personas are stored before anything reads them again.
                            ViaRiderApplication.getInstance().getAccountRepository().updatePersonas(response.getPersonas());
                            if (newDefaultCard.getViewableCardDetails() != null) {
                                // Success is logged through CardChangeFailedEvent with a "Success"
                                // status, and only for methods that have viewable card details.
                                AnalyticsTracker.getInstance().trackAnalyticsLog(new CardChangeFailedEvent(newDefaultCard.getViewableCardDetails().getLastFourDigits(),
                                        newDefaultCard.getViewableCardDetails().isCommuterBenefit(),
                                        newDefaultCard.getName(),
                                        "Success",
                                        BasePaymentMethodsActivity.this.personaInfo,
                                        BasePaymentMethodsActivity.this.profileId,
                                        BasePaymentMethodsActivity.this.pendingCardId));
                            }
                            markCardAsDefault(newDefaultCard);
                            // fetchAccount makes progress visible through loadAccount. The next
                            // line hides it, so the finish() below is not blocked.
                            fetchAccount(new RequestFailureInvestigation(getClass(), "changeDefaultCard"));
                            BasePaymentMethodsActivity.this.progressLayout.setVisibility(View.GONE);
                            // A credit card leads to the default settings prompts, after the
                            // server message if there is one. Other types close a
                            // ChangePaymentMethodActivity at once; other subclasses stay open.
                            if (PaymentMethodType.CREDIT_CARD.equals(newDefaultCard.getPaymentMethod())) {
                                if (TextUtils.isEmpty(response.getMessage())) {
                                    promptDefaultCardSettings();
                                } else {
                                    DialogUtils.showMessage(BasePaymentMethodsActivity.this, response.getMessage(), (dialog, which) -> promptDefaultCardSettings());
                                }
                            } else if (BasePaymentMethodsActivity.this instanceof ChangePaymentMethodActivity) {
                                BasePaymentMethodsActivity.this.finish();
                            }
                        }
                    },
                    (APIError err) -> onChangeDefaultError(newDefaultCard, err)
            );
            request.send();
        }
    }

    /**
     * Logs the "Fail" status with the same ids as the success path, dispatches on the error type
     * and clears progress.
     */
    private void onChangeDefaultError(PaymentMethodDetails newDefaultCard, APIError exc) {
        if (newDefaultCard.getViewableCardDetails() != null) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new CardChangeFailedEvent(newDefaultCard.getViewableCardDetails().getLastFourDigits(),
                    newDefaultCard.getViewableCardDetails().isCommuterBenefit(),
                    newDefaultCard.getName(),
                    "Fail",
                    this.personaInfo,
                    this.profileId,
                    this.pendingCardId));
        }
        try {
            throw exc;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(this, e);
        } catch (APIError apiError) {
            showErrorDialog(exc, null);
        }

        progressLayout.setVisibility(View.GONE);
    }
    // endregion

    // region: delete card
    private void onDeleteCardError(CardAnalyticsEvent deleteEvent, APIError exc) {
        deleteEvent.markCompleted();
        deleteEvent.setSuccess(false);
        AnalyticsTracker.getInstance().trackAnalyticsLog(deleteEvent);
        try {
            throw exc;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(BasePaymentMethodsActivity.this, e);
        } catch (CannotDeleteCreditCardError e) {
            DialogUtils.showMessage(BasePaymentMethodsActivity.this, e.getMessage());
        } catch (APIError apiError) {
            showErrorDialog(exc, null);
        }

        progressLayout.setVisibility(View.GONE);
    }
    // endregion

    @Override
    public void onApiClientConnected(Bundle bundle) {
        super.onApiClientConnected(bundle);

        logger.debug("onConnected()");
        if (this.connectionPending) {
            this.connectionPending = false;
            this.runWithApiClient(
                    new ApiClientConnectionListener() {
                        @Override
                        public void onResult(boolean isSuccessful) {
                            // The account is fetched whatever isSuccessful reports.
                            fetchAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
                        }
                    },
                    new RequestFailureInvestigation(getClass(), "onApiClientConnected")
            );
        }
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        logger.error("onConnectionFailed()");
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }

        if (this.connectionPending) {
            this.connectionPending = false;
            this.runWithApiClient(
                    new ApiClientConnectionListener() {
                        @Override
                        public void onResult(boolean isConnected) {
                            fetchAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
                        }
                    },
                    new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed")
            );
        }
    }

    /**
     * The response listener stores the account and redraws. The null error listener leaves only
     * the generic handling in ErrorListenerWrapper.
     */
    protected void fetchAccount(RequestFailureInvestigation fallbackFunction) {
        loadAccount(new AccountResponseListener(), null, fallbackFunction);
    }

    // region: sub-activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    AddEditCreditCardResponse addCardResponse = (AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                    handleEditCardResult(data, addCardResponse);
                }
            } else if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR")) {
                APIError error = (APIError) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR");
                // The error is dispatched by type through rethrow. A card the rider does not own
                // triggers an account reload when the origin card is included. TException shows
                // its message. Other errors use the generic dialog.
                try {
                    throw error;
                } catch (CardDoesNotBelongToRiderError cardNotOwnedError) {
                    BasePaymentMethodsActivity.logger.error(cardNotOwnedError.getMessage());
                    if (data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD")) {
                        PaymentMethodDetails originCard = (PaymentMethodDetails) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD");
                        if (originCard != null) {
                            loadAccount(getAccountResponse -> onCardNotOwned(originCard, cardNotOwnedError, getAccountResponse), null, new RequestFailureInvestigation(getClass(), "onActivityResult"));
                        }
                    }
                } catch (AuthError authError) {
                    AuthErrorHandler.handleAuthError(BasePaymentMethodsActivity.this, authError);
                } catch (TException err) {
                    DialogUtils.showMessage(BasePaymentMethodsActivity.this, err.getMessage());
                } catch (APIError err) {
                    showErrorDialog(err, null);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    protected void handleEditCardResult(Intent data, AddEditCreditCardResponse addCardResponse) {
        // Edited card: refresh the account and show the message
        if (data.getBooleanExtra(EXTRA_IS_EDIT, false)) {
            fetchAccount(new RequestFailureInvestigation(getClass(), "onEditCardResult::RESULT_EXTRA_IS_EDIT"));
            DialogUtils.showMessage(this, addCardResponse.getMessage());
        } else {
            // New card: refresh the account and offer to make it the default
            fetchAccount(new RequestFailureInvestigation(getClass(), "onEditCardResult::else"));
            askSetNewCardAsDefault(addCardResponse.getPaymentMethodDetails());
        }
    }

    /**
     * Stores the reloaded account. If the origin card is still present, matched as a credit card
     * by last four digits or as any method by id, it redraws without a message. Otherwise it shows
     * the error. An account with no methods returns with neither.
     */
    private void onCardNotOwned(
            PaymentMethodDetails setCardToDefaultAfter,
            CardDoesNotBelongToRiderError error,
            GetAccountResponse getAccountResponse) {

        ViaRiderApplication.getInstance().getAccountRepository().setRiderAccount(getAccountResponse.getRiderAccount());
        saveRiderProfile(getAccountResponse.getRiderAccount().getRiderProfile());
        ViaRiderApplication.getInstance().getAccountRepository().setAccountResponse(getAccountResponse);
        if (getAccountResponse.getRiderAccount().getPaymentMethodDetails() == null ||
                getAccountResponse.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
            return;
        }
        for (PaymentMethodDetails paymentMethod : getAccountResponse.getRiderAccount().getPaymentMethodDetails()) {
            if ((PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethod()) &&
                    paymentMethod.getViewableCardDetails()
                            .getLastFourDigits()
                            .equals(setCardToDefaultAfter.getViewableCardDetails().getLastFourDigits())) ||
                    paymentMethod.getId().equals(setCardToDefaultAfter.getId())
            ) {

                populateCards(getAccountResponse);
                return;
            }
        }

        DialogUtils.showMessage(this, error.getMessage());
    }
    // endregion

    private void afterSettingAutoRefill(SetAutoRefillResponse autoRefillResponse) {
        updateRiderAccount(autoRefillResponse.getRiderAccount());
        progressLayout.setVisibility(View.GONE);
        promptAutoRenewForDefault();
    }

    /**
     * End of the chain: the account is updated and a ChangePaymentMethodActivity closes once
     * progress is hidden.
     */
    private void afterSettingAutoRenew(SetAutoRenewResponse autoRenewResponse) {
        updateRiderAccount(autoRenewResponse.getRiderAccount());
        progressLayout.setVisibility(View.GONE);
        if (this instanceof ChangePaymentMethodActivity) {
            finish();
        }
    }

    /**
     * A ChangePaymentMethodActivity closes even after an error. Progress is hidden first so
     * finish() is not refused.
     */
    private void onAutoRenewError(APIError exc) {
        try {
            throw exc;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(BasePaymentMethodsActivity.this, e);
        } catch (APIError apiError) {
            showErrorDialog(exc, null);
        }

        progressLayout.setVisibility(View.GONE);
        if (this instanceof ChangePaymentMethodActivity) {
            finish();
        }
    }

    /**
     * Resolves the persona the same way as the auto-refill prompt. When auto-renew is off, it
     * closes a ChangePaymentMethodActivity and returns false. Otherwise it asks with the pass name
     * from the account repository and returns true.
     */
    private boolean promptAutoRenewForDefault() {
        PersonaInfo personaInfo = this.personaInfo != null ? ProfileUtils.getPersonaById(this.personaInfo.getPersonaId()) : null;
        if (personaInfo == null) {
            personaInfo = ProfileUtils.getCurrentPersona();
        }
        if (personaInfo == null || !personaInfo.isAutorenew()) {
            if (this instanceof ChangePaymentMethodActivity) {
                finish();
            }
            return false;
        }
        DialogUtils.showConfirmationDialog(
                this,
                getString(R.string.edit_card_enable_autorenew_viapass_for_new_default,
                        ViaRiderApplication.getInstance().getAccountRepository().getPassName()),
                getString(R.string.yes),
                (dialog, which) -> onEnableAutoRenewYes(dialog, which),
                getString(R.string.no),
                (dialog, which) -> onEnableAutoRenewNo(dialog, which),
                false
        );
        return true;
    }

    /**
     * Offline, it shows a dialog whose button closes the screen. Online, it logs an enable or
     * disable event, shows progress and sends the request. Success goes to afterSettingAutoRefill;
     * errors go to DefaultCardErrorListener.
     */
    private void setRideCreditAutoRefill(boolean enable) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> finishOnNoConnection(dialog, which));
        } else {
            MParticle.EventType eventType = MParticle.EventType.Other;
            String eventName = enable ? "enable_ride_credit_auto_refill" : "disable_ride_credit_auto_refill";
            HashMap<String, String> eventInfo = new HashMap<String, String>() {{
                // The ride id is sent as text, and as the string "null" when there is no current
                // ride or the store holds no id.
                put("ride_id", hasCurrentRide() && rideIdStore.getRideId().isPresent() ? String.valueOf(rideIdStore.getRideId().orElse(null)) : "null");
            }};
            AnalyticsLogger.logCustomProperty(eventName, eventType, eventInfo);
            progressLayout.setVisibility(View.VISIBLE);
            new SetAutoRefillRequest(getWhoAmI(), getCityId(), enable, getClientDetails(), null,
                    (response) -> afterSettingAutoRefill(response),
                    new DefaultCardErrorListener()).send();
        }
    }

    /**
     * Same pattern as the auto-refill setter. Errors go to onAutoRenewError, which may close a
     * ChangePaymentMethodActivity.
     */
    private void setViaPassAutoRenew(boolean enable) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> finishOnNoConnectionRenew(dialog, which));
        } else {
            MParticle.EventType eventType = MParticle.EventType.Other;
            String eventName = enable ? "enable_via_pass_auto_renew" : "disable_via_pass_auto_renew";
            HashMap<String, String> eventInfo = new HashMap<String, String>() {{
                put("ride_id", hasCurrentRide() && rideIdStore.getRideId().isPresent() ? String.valueOf(rideIdStore.getRideId().orElse(null)) : "null");
            }};
            AnalyticsLogger.logCustomProperty(eventName, eventType, eventInfo);
            progressLayout.setVisibility(View.VISIBLE);
            new SetAutoRenewRequest(getWhoAmI(), enable, getCityId(), getClientDetails(),
                    (response) -> afterSettingAutoRenew(response),
                    (error) -> onAutoRenewError(error)).send();
        }
    }

    /**
     * Skipped silently offline, leaving the bins null so they are not sent to the edit screen.
     */
    private void loadCommuterBenefits() {
        if (!ConnectivityUtils.isConnected(this)) {
            return;
        }
        new CommuterBenefitsRequest(getWhoAmI(),
                getCityId(),
                getClientDetails(),
                (response) -> storeCommuterBenefitBins(response),
                new CommuterBenefitsErrorListener()).send();
    }

    /**
     * Copied into an ArrayList because putStringArrayListExtra in the open methods needs that
     * type.
     */
    private void storeCommuterBenefitBins(GetCommuterBenefitsResponse response) {
        this.commuterBenefitBins = new ArrayList<>(response.getCBBins());
    }

    @Override
    public int getLayoutResId() {
        // All subclasses share this layout, which must contain the view ids looked up in onCreate.
        return R.layout.edit_credit_card_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * Shows progress before checking the connection. Offline, it hides progress and shows a dialog
     * that closes the screen. Online, it wraps the caller's error listener so progress is always
     * cleared and the error is handled generically.
     */
    @Override
    public void loadAccount(@Nullable ResponseListener<GetAccountResponse> responseListener,
                    @Nullable ErrorListener errorListener,
                    @NonNull RequestFailureInvestigation fallbackFunction) {
        progressLayout.setVisibility(View.VISIBLE);
        if (!ConnectivityUtils.isConnected(this)) {
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> closeOnConfirm(dialog, which));
            return;
        }
        super.loadAccount(responseListener, new ErrorListenerWrapper(errorListener), fallbackFunction);
    }

    // The screen stays open while a request is in progress
    @Override
    public void finish() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            logger.debug("Progress is shown");
        } else {
            super.finish();
        }
    }

    /**
     * Called from markCardAsDefault before the adapter highlight moves.
     */
    public abstract void onDefaultCardSelected(long defaultCardId);

    /**
     * Applied to each new adapter in populateCards.
     */
    public abstract boolean isDefaultSelectionEnabled();

    /**
     * Passed to each new adapter in populateCards.
     */
    public abstract ProfileUtils.ProfilesFlow getProfilesFlowType();

    /**
     * Called last in populateCards, after the adapter and progress are set.
     */
    public abstract void refreshCardsView();

    /**
     * Both helpers return the same configuration flag, so the add and edit paths always choose web
     * or native together.
     */
    private Boolean isAddCardWebProcessor() {
        return ViaRiderApplication.getInstance().getConfigurationManager()
                .getAppConfigurationMap()
                .isWebPaymentProcessor();
    }

    private Boolean isEditCardWebProcessor() {
        return ViaRiderApplication.getInstance().getConfigurationManager()
                .getAppConfigurationMap()
                .isWebPaymentProcessor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(AddEditPaymentViewModel.class);
        this.recyclerView = findViewById(R.id.rvCards);
        this.cardShortInfoContainer = findViewById(R.id.card_short_info_container);
        this.progressLayout = findViewById(R.id.progress_layout);
        loadCommuterBenefits();
        this.progressLayout.setVisibility(View.VISIBLE);

        this.addButton = findViewById(R.id.btnCreate);
        this.paymentDefaultsLayout = findViewById(R.id.includePaymentDefaultsLayout);
        if (this.paymentDefaultsLayout != null) {
            this.paymentDefaultsLayout.setVisibility(!ProfileUtils.isProfilesEnabled() ? View.GONE : View.VISIBLE);
        }
        if (getIntent().hasExtra(PROFILE_FLOW_TYPE_EXTRA)) {
            // hasExtra guarantees the value is present, so the fallback ordinal is not reached
            // here.
            this.profilesFlow = ProfileUtils.ProfilesFlow.getType(
                    getIntent().getIntExtra(
                            PROFILE_FLOW_TYPE_EXTRA,
                            ProfileUtils.ProfilesFlow.EDIT_PERSONAL_PROFILE.ordinal()
                    )
            );
        }
        if (getIntent().hasExtra(PERSONA_INFO_EXTRA)) {
            this.personaInfo = (PersonaInfo) getIntent().getSerializableExtra(PERSONA_INFO_EXTRA);
        }
        if (getIntent().hasExtra(FROM_SCREEN_EXTRA)) {
            this.accessFromScreen = (AccessFromScreenEnum) getIntent().getSerializableExtra(FROM_SCREEN_EXTRA);
        } else {
            this.accessFromScreen = AccessFromScreenEnum.Billing;
        }
        HashMap<String, String> eventInfo = new HashMap<String, String>() {{
            put("access_from_screen", accessFromScreen.getValue());
            // profile_type is null when no persona was passed.
            put("profile_type", personaInfo != null ? personaInfo.getPersonaType().name() : null);
        }};
        AnalyticsLogger.logCustomProperty("addPaymentCardPageView", MParticle.EventType.Navigation, eventInfo);

        if (!ProfileUtils.isProfilesEnabled()) {
            this.profilesFlow = null;
        }
    }

    /**
     * Example: defaultCardId -1, an edit profile flow and a persona whose stored default is 55
     * give 55. With no flow or no persona, -1 is returned.
     */
    private long getDefaultCardId() {
        if (defaultCardId == -1) {
            if (ProfileUtils.isEditProfileFlow(this.profilesFlow) || ProfileUtils.isNewProfileFlow(this.profilesFlow)) {
                if (personaInfo != null) {
                    return ProfileUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId());
                }
            }
        }
        return defaultCardId;
    }

    /**
     * Confirm button of the offline dialog in the auto-refill path; the close is refused while
     * progress is visible.
     */
    private void finishOnNoConnection(DialogInterface dialog, int which) {
        this.finish();
    }

    private void finishOnNoConnectionRenew(DialogInterface dialog, int which) {
        this.finish();
    }

    /**
     * Reads from the activity passed in, which is the verification screen in the card-flow
     * callbacks, with Billing as the fallback.
     */
    private AccessFromScreenEnum getFromScreenExtra(BaseActivity2 activity) {
        return activity.getIntent().hasExtra(FROM_SCREEN_EXTRA) ?
                (AccessFromScreenEnum) activity.getIntent().getSerializableExtra(FROM_SCREEN_EXTRA) :
                AccessFromScreenEnum.Billing;
    }

    /**
     * Returns null when the given activity was not started with a card to edit.
     */
    private PaymentMethodDetails getCardToEditExtra(BaseActivity2 activity) {
        return activity.getIntent().hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT") ?
                (PaymentMethodDetails) activity.getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT") : null;
    }

    /**
     * Confirm button of the offline dialog shown by loadAccount.
     */
    private void closeOnConfirm(DialogInterface dialog, int which) {
        this.finish();
    }

    /**
     * The caller's listener runs first, then progress is hidden, then auth or generic handling
     * follows. Example: in deleteCard, a reload failure records analytics and then shows the
     * generic dialog.
     */
    private class ErrorListenerWrapper implements ErrorListener {
        private final ErrorListener delegate;

        ErrorListenerWrapper(@Nullable ErrorListener errorListener) {
            this.delegate = errorListener;
        }

        @Override
        public void onErrorResponse(APIError error) {
            if (delegate != null) {
                delegate.onErrorResponse(error);
            }

            progressLayout.setVisibility(View.GONE);

            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(BasePaymentMethodsActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(error, null);
            }
        }
    }

    /**
     * Default response path of fetchAccount. It stores the account and profile, updates payment
     * state from the account and redraws.
     */
    private class AccountResponseListener implements ResponseListener<GetAccountResponse> {
        public AccountResponseListener() {}

        @Override
        public void onResponse(GetAccountResponse getAccountResponse) {
            ViaRiderApplication.getInstance().getAccountRepository().setAccountResponse(getAccountResponse);
            ViaRiderApplication.getInstance().getAccountRepository().setRiderAccount(getAccountResponse.getRiderAccount());
            saveRiderProfile(getAccountResponse.getRiderAccount().getRiderProfile());
            ViaRiderApplication.getInstance().getPaymentStateRepository().updateFromAccount(getAccountResponse);
            populateCards(getAccountResponse);
        }
    }

    // region: listener adapters
    private class DefaultCardErrorListener implements ErrorListener {

        private void retryAutoRenewPrompt(DialogInterface dialog, int which) {
            BasePaymentMethodsActivity.this.promptAutoRenewForDefault();
        }

        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(BasePaymentMethodsActivity.this, e);
            } catch (APIError apiError) {
                BasePaymentMethodsActivity.this.showErrorDialog(
                        error,
                        (dialog,
                                which) -> retryAutoRenewPrompt(dialog, which)
                );
            }
            BasePaymentMethodsActivity.this.progressLayout.setVisibility(View.GONE);
        }
    }
    // endregion

    private void trackRemoveCardClick(PaymentMethodDetails paymentMethodDetails) {
        GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
        // Returns null when the cached account or its personas are missing; profile_type is then
        // sent as an empty string.
        List<PersonaInfo> personaInfos = ObjectUtils.resolveOrNull(() -> accountResponse.getPersonas().getPersonas());
        List<String> paymentMethodDefaultForProfileTypes = new ArrayList<>();

        if (personaInfos != null) {
            for (PersonaInfo personaInfo : personaInfos) {
                if (paymentMethodDetails.getId().equals(personaInfo.getDefaultPaymentMethodId())) {
                    paymentMethodDefaultForProfileTypes.add(personaInfo.getPersonaType().name());
                }
            }
        }

        final String defaultPmType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getDefaultPaymentMethod().getPaymentMethod().getServerName(), "null");

        AnalyticsLogger.logCustomProperty(
                "removePaymentCard_click",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("pm_type", paymentMethodDetails.getPaymentMethod().getServerName());
                    put("origin", "Billing");
                    put("display_name", paymentMethodDetails.getName());
                    put("profile_type", TextUtils.join(", ", paymentMethodDefaultForProfileTypes));
                    put("default_pm_type", defaultPmType);
                }}
        );
    }
}

/*
 * Runs the rider sign-up form: it collects name, phone, email and password, enables the next
 * button only when the required fields are filled, and then asks the backend whether the account
 * may be created. On submit, control goes submitSignUp → checkAvailability →
 * sendAccountAvailabilityRequest → onAccountValidResponse, which either opens a web-verification
 * page or calls proceedToProfileCreation → startBillingFlow. From there the flow branches into SMS
 * phone verification, a payment-method screen, or direct account creation, and a successful
 * creation ends in processCreateAccountResponse and navigateToMap. The values read at submit time
 * are kept in instance fields (firstName, lastName, email, phoneNumber, password,
 * overrideSuspiciousEmail), and every later request, bundle and parcel builder reads them. The
 * next button's clickable flag works as a guard against double submission: onClick clears it, and
 * the dialog and error paths set it back.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.agreements.AgreementInfoClickAnalyticsLog;
import via.rider.analytics.logs.agreements.AgreementMissingDialogImpressionAnalyticsLog;
import via.rider.analytics.logs.agreements.BaseLegalAgreementsAnalyticsLog;
import via.rider.analytics.logs.agreements.LegalAgreementsAnalyticsLog;
import via.rider.analytics.logs.agreements.TermsOfUseClickAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.GoToLoginClickAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpAccountValidAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpErrorAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpScreenAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpTypeAnalyticsLog;
import via.rider.analytics.logs.authentication.SmsVerificationSentAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.configurations.Agreement;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AccountExistsError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.CheckNewAccountValidRequest;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.SendVerificationCodeRequest;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.CardFlowCallback;
import via.rider.listeners.ProgressListener;
import via.rider.managers.AppPreferences;
import via.rider.managers.AppThemeManager;
import via.rider.managers.CallbackRegistry;
import via.rider.model.AccountInfoParcel;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.viewModel.AccountViewModel;
import via.rider.model.viewModel.agreements.AgreementUtils;
import via.rider.model.viewModel.agreements.AgreementsAdapter;
import via.rider.model.viewModel.agreements.AgreementsViewModel;
import via.rider.navigation.CardEditRequestBuilder;
import via.rider.repository.AgreementsSharedPrefs;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.DisplayInfo;
import via.rider.util.ImageUtils;
import via.rider.util.KeyboardUtils2;
import via.rider.util.LocationCallbackManager;
import via.rider.util.LocationUtils;
import via.rider.util.PhoneMaskWatcher;
import via.rider.util.RideFeedbackUtils;
import via.rider.util.UsPhoneNumberTextWatcher;
import via.rider.util.CountryResolver;
import via.rider.util.login.LoginUtils;

/**
 * Sign-up screen that handles its own clicks and focus changes. The fields, the next button and
 * the country picker all register this activity as their listener in setupListeners, so onClick
 * and onFocusChange switch on view ids.
 */
public class SignUpActivity extends BaseUserPhotoActivity implements View.OnClickListener, View.OnFocusChangeListener {


    private static final ViaLogger logger = ViaLogger.getLogger(SignUpActivity.class);

    /**
     * Disabled in initViews and enabled only by the watchers from addFieldWatchers. Its clickable
     * flag is separate from enabled, and the submit, dialog and response paths toggle it to block
     * repeated taps while a request is in flight.
     */
    protected CustomButton nextButton;
    /**
     * Filled once from the "profile_deeplink_extra" intent extra in handleDeeplinks. It is read
     * again only in buildSignUpBundle, which forwards its promo code to the payment screen, and in
     * the screen analytics log.
     */
    private ProfileDeeplink profileDeeplink;
    private View passwordLayout;
    private View emailLayout;
    private View firstNameLayout;
    private View lastNameLayout;
    private View phoneLayout;
    private View defaultLogo;
    /**
     * Shows the legal agreements with checkboxes. setupAgreements hides it when the view model has
     * none, and onAgreementsDialogOk recolours its rows when a submit is blocked.
     */
    private RecyclerView agreementsList;
    /**
     * Created in setupAgreements, which initViews calls before most other setup. It supplies the
     * approved agreements sent with every availability and creation request, and the missing
     * agreements that block submitSignUp.
     */
    private AgreementsViewModel agreementsViewModel;

    private LinearLayout accountInfoLayout;

    private CustomEditText firstNameField;
    private CustomEditText lastNameField;
    private CustomEditText emailField;
    private CustomEditText phoneField;
    private TextInputLayout passwordInputLayout;
    private CustomEditText passwordField;

    private CustomTextView countryPhoneCode;
    private ImageView countryFlag;
    protected ViewGroup subscribeEmailContainer;
    protected CheckBox subscribeEmailCheckBox;
    private View goToLoginView;
    private LinearLayout countryCodeLayout;

    private LinearLayout termsTalkBackLayout;
    private CustomTextView termsOfUseButton;
    private CustomTextView privacyPolicyButton;
    private RelativeLayout bottomSignUpLayout;

    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneLabel;
    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;
    /**
     * The fields that must be non-empty before the next button is enabled. initViews builds it
     * either as a mutable list trimmed by hidden-field config, or as a fixed unmodifiable list of
     * three or five fields. Code that changes it must know which branch produced it.
     */
    private List<CustomEditText> editFields;

    /**
     * The three phone formatters. setCountry attaches exactly one of them to phoneField at a time,
     * chosen by the selected country's flag resource.
     */
    private UsPhoneNumberTextWatcher usPhoneWatcher;
    private PhoneMaskWatcher israelPhoneWatcher;
    private PhoneNumberFormattingTextWatcher phoneFormatWatcher;

    private RelativeLayout progressLayout;
    private ScrollView formScrollView;

    /**
     * Snapshot of the form taken in submitSignUp. The availability request, the account parcel,
     * the rider info and the verification dialog all read these fields, not the live EditTexts, so
     * edits made after submit are not sent.
     */
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Holds the country dial code plus the digits, normalised by CountryResolver, or the E.164
     * number from the intent extras when the phone row is hidden. It may be an empty string when
     * neither is present.
     */
    private String phoneNumber;
    /**
     * Never empty after submitSignUp: a blank field is replaced by a generated password before the
     * availability check.
     */
    private String password;

    /**
     * The last transformation method passwordWatcher saw on the password field. The watcher
     * compares it with the current one to detect the moment the password became visible as plain
     * text.
     */
    private TransformationMethod passwordTransformation = new PasswordTransformationMethod();

    /**
     * Becomes true only when the user confirms a suspicious-email warning, and goes back to false
     * on any edit of the email field or on "No, edit". It travels to the backend inside
     * ContactDetails and to the payment screen in the sign-up bundle.
     */
    private Boolean overrideSuspiciousEmail = false;

    /**
     * Receives the result broadcast from WebVerificationActivity. openWebVerification registers it
     * just before launching that screen, and onActivityResult unregisters it for request code 50.
     */
    private BroadcastReceiver webVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast carrying the account-valid response continues the flow. Other
            // intents delivered to this receiver are ignored.
            if (intent != null && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE")) {
                // The flag is set before profile creation starts, so it is already true when the
                // billing and verification steps run.
                webVerificationCompleted = true;
                proceedToProfileCreation((CheckNewAccountValidResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE"));
            }
        }
    };

    /**
     * Handles the AddPaymentMethodRequest response on the web payment processor path from
     * checkPaymentRequirement. A non-empty URL starts the card flow with that web response. An
     * empty URL leaves the user with a generic server error. The progress overlay is hidden in
     * both cases.
     */
    private void handleWebVerificationUrl(CheckNewAccountValidResponse checkResponse, WebVerificationResponse webVerificationResponse) {showProgress(false);
        if (!TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            startPaymentFlow(webVerificationResponse, checkResponse);
        } else {
            DialogUtils.showErrorDialog(this, getString(R.string.error_server));
        }
    }
    /**
     * Called when sending the SMS code fails. throwApiError is used to rethrow the error as its
     * concrete type. A PhoneVerificationGeneralError gets the dedicated verification dialog built
     * from the captured name, phone and email. Any other error gets the standard error dialog.
     */
    private void onSmsVerificationError(APIError e) {logger.debug("SMSVerification: error received");
        showProgress(false);
        try {throwApiError(e, AccessFromScreenEnum.SignUp);
        } catch (PhoneVerificationGeneralError ex) {showPhoneVerificationError(e);
        } catch (Throwable ignored) {showErrorDialog(e, null);
        }
    }
    /**
     * Builds the availability check from the submit-time snapshot plus city id, external login
     * details and approved agreements. The blockExistingEmails argument receives the
     * "overrideBlockSignup" intent extra from checkAvailability. cityKnown is only logged. Success
     * goes to onAccountValidResponse and failure to onAvailabilityError.
     */
    private void sendAccountAvailabilityRequest(boolean blockExistingEmails, boolean cityKnown) {ContactDetails contactDetails = buildContactDetails(email, phoneNumber, getPhoneDetails());logger.debug("SMSVerification: get city response = " + cityKnown);new CheckNewAccountValidRequest(contactDetails, password, new PersonName(firstName, lastName, ""), getWhoAmI(), getCityId(), getExternalLoginDetails(), blockExistingEmails, agreementsViewModel.getApprovedAgreements(), checkResponse -> { onAccountValidResponse(checkResponse);
        }, availabilityError -> { onAvailabilityError(availabilityError);
        }, getAnalyticsSessionId()).send();
    }

    /**
     * Adapter from the CreateAccountRequest success lambda. pageName and isCommuterBenefitPayment
     * come from the payment flow, or are null and false when the account is created without
     * payment.
     */
    private void onAccountCreated(BaseActivity activity, View progressView, String pageName, boolean isCommuterBenefitPayment, CreateAccountResponse createAccountResponse) {processCreateAccountResponse(activity, createAccountResponse, progressView, pageName, isCommuterBenefitPayment);
    }
    private void onTermsOfUseClick(View v) {openTermsOfUse();
    }
    /**
     * activity and progressView may belong to the payment screen that issued the request, so the
     * failure is reported on that screen.
     */
    private void onCreateAccountError(BaseActivity activity, View progressView, APIError e) {handleCreateAccountFailure(activity, e, progressView);
    }
    private void onPrivacyPolicyClick(View v) {openPrivacyPolicy();
    }
    /**
     * Submits from the phone field's keyboard. The && binds before ||, so either a non-null Enter
     * key event or the IME Next action triggers submitSignUp. Returning true consumes the event;
     * any other action falls back to default handling.
     */
    private boolean onEditorAction(TextView tv, int actionId, KeyEvent key) {
        if (key != null && key.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                actionId == EditorInfo.IME_ACTION_NEXT) {submitSignUp();return true;
        } else {return false;
        }
    }
    /**
     * Compares the configured sign-up type with "otp". Callers pass it through
     * ObjectUtils.resolveOrElse with a fallback value rather than calling it directly.
     */
    private Boolean isOtpSignUpType() {return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }
    /**
     * Used as the keyboard listener when focus refresh is enabled. When the keyboard appears, it
     * replays onFocusChange on whichever edit field has focus, so the scroll offsets are
     * recomputed against the shrunken layout. It returns false in every case.
     */
    private boolean refreshFocusedField(boolean keyboardShown, int keyboardHeight) {
        if (keyboardShown) {Iterator iterator;for (iterator = editFields.iterator(); iterator.hasNext(); ) {CustomEditText field = (CustomEditText) iterator.next();if (field.hasFocus()) {onFocusChange(field, true);}}}return false;
    }
    private Boolean isLoginByUsernameEnabled() {return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().isEnableLoginByUsername();
    }
    /**
     * Phone details handed over by the previous screen. They are read when the phone row is
     * hidden, and by handleDeeplinks to prefill the number.
     */
    private PhoneDetails getPhoneDetailsExtra() {return (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
    }
    private List getHiddenAccountFieldsConfig() {return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields();
    }
    /**
     * Reports whether the sign-up configuration lists any hidden fields. initViews wraps it in
     * resolveOrElse with false as the fallback.
     */
    private Boolean hasHiddenAccountFields() {return !RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields().isEmpty();
    }
    /**
     * Failure of the request that prepares web verification. The progress overlay is hidden, and
     * the submit button becomes clickable again only when the error dialog is dismissed.
     */
    private void onWebVerificationError(APIError e) {
        showProgress(false);
        showErrorDialog(e, (dialog, whichButton) -> {
            reEnableSubmitButton(dialog, whichButton);
        });
    }
    private void reEnableSubmitButton(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }
    /**
     * Opens the web verification page only when the response carries both a page URL and a success
     * redirect URL; otherwise it shows a server error. The receiver is registered before the
     * launch, and EXTRA_BROADCAST_RESULTS asks WebVerificationActivity to send its result by
     * broadcast, which webVerificationReceiver picks up. Request code 50 is the one
     * onActivityResult uses to unregister the receiver.
     */
    private void openWebVerification(CheckNewAccountValidResponse checkResponse, WebVerificationResponse webVerificationResponse) {if (!TextUtils.isEmpty(webVerificationResponse.getUrl()) && !TextUtils.isEmpty(webVerificationResponse.getSuccessRedirectUrl())) {logger.debug("VerificationResponse: opening web verification page");WebVerificationActivity.registerResultReceiver(this, webVerificationReceiver);Intent intent = new Intent(SignUpActivity.this, WebVerificationActivity.class) {{putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerificationResponse.getUrl());putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerificationResponse.getTitle());putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webVerificationResponse.getWebViewType());putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerificationResponse.getSuccessRedirectUrl());putExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE", checkResponse);putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", getPhoneDetails());putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", webVerificationResponse.getJavaScriptAllowedDomains());putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_info_screen");}};launchActivityForResult(intent, 50);} else {showProgress(false);logger.error("VerificationResponse: no URLs specified");DialogUtils.showErrorDialog(this, getString(R.string.error_server));}}
    /**
     * A web-view state with both env and stage non-empty routes to web verification. Otherwise the
     * account is valid as is and profile creation starts immediately. The submit button is made
     * clickable again in both branches, even while later asynchronous steps are still running.
     */
    private void onAccountValidResponse(CheckNewAccountValidResponse checkResponse) {if (checkResponse.getWebViewState() != null && !TextUtils.isEmpty(checkResponse.getWebViewState().getEnv())&& !TextUtils.isEmpty(checkResponse.getWebViewState().getStage())) {openWebVerificationFlow(checkResponse);} else {proceedToProfileCreation(checkResponse);showProgress(false);}nextButton.setClickable(true);}
    private void enableSubmitButton(DialogInterface dialog, int which) {nextButton.setClickable(true);}
    /**
     * Records the failure message as an analytics property and hides the progress view it was
     * given, which may be on another screen. It logs the error's class and message, then shows the
     * error on the activity that issued the request. nextButton is null-checked before its
     * clickable flag is restored.
     */
    private void handleCreateAccountFailure(BaseActivity activity, APIError e, View progressView) {AnalyticsLogger.logCustomProperty("Sign up failed", "error", e.getMessage());progressView.setVisibility(View.GONE);try {throw e;} catch (APIError error) {logger.error("CreditCardActivity.OnCreateAccountError APIError: " + error.getClass().toString() + ": " + e.getMessage());}activity.showErrorDialog(e, null);if (nextButton != null) {nextButton.setClickable(true);}}
    /**
     * "Yes" on the suspicious-email warning sets the override and re-runs the whole availability
     * check. buildContactDetails then sends the override flag, so the backend can accept the
     * address.
     */
    private void onSuspiciousEmailConfirm(DialogInterface dialog, int which) {nextButton.setClickable(true);overrideSuspiciousEmail = true;checkAvailability();}
    /**
     * A non-null pageName means the account was created at the end of the payment flow, so both
     * the sign-up impression and a billing success event are logged. Without a page name, only the
     * impression is logged (the no-payment path through createAccountWithLocation).
     */
    private void processCreateAccountResponse(BaseActivity activity, CreateAccountResponse createAccountResponse, View progressView, String pageName, boolean isCommuterBenefitPayment) {if (pageName != null) {AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpImpressionAnalyticsLog(pageName, getAnalyticsSource(), LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp));AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(isCommuterBenefitPayment,false,"Success","onSuccess","","","","Billing",AccessFromScreenEnum.SignUp,pageName,true,false,"null"));} else {AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpImpressionAnalyticsLog(getAnalyticsSource(), LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp));}
        // The AccountViewModel is scoped to the activity that issued the request. It first stores
        // the new session from the response, then fetches the account and service area. Its
        // ride-state callback is what finally navigates to the map.
        AccountViewModel accountViewModel = new ViewModelProvider(activity).get(AccountViewModel.class);accountViewModel.onCreateAccountResponse(this, createAccountResponse, sessionManager, userHelpInfoRepository, loginEmailRepository,prepareIntent(activity), ViaLogger.getLogger(activity.getClass()), userPhotoRepository);accountViewModel.fetchAccountAndServiceArea(getWhoAmI(), getCityId(), getClientDetails(), logger,
                rideState -> { showAccountCreatedMessage(activity, createAccountResponse, progressView, rideState);
                });}
    /**
     * "No, edit" on the suspicious-email warning drops the override and returns focus to the email
     * field with the keyboard shown, so the user can correct the address.
     */
    private void reEnableDialogDismissHandler(DialogInterface dialog, int which) {nextButton.setClickable(true);overrideSuspiciousEmail = false;emailField.requestFocus();KeyboardUtils.showKeyboard(this);}
    /**
     * Native add-payment screen. Request code 1 makes onActivityResult hide the progress overlay
     * when it returns.
     */
    private void openAddPaymentMethod(Bundle bundle) {Intent intent = new Intent(this, AddPaymentMethodActivity.class);intent.putExtras(bundle);launchActivityForResult(intent, 1);}
    /**
     * When email and password are disabled, the user cannot change the conflicting details, so the
     * screen is finished instead of being left open for editing.
     */
    private void onAccountExistsDismiss(DialogInterface dialog, int which) {nextButton.setClickable(true);if (AppThemeManager.signUpFields.isEmailAndPasswordDisabled()) {finish();}}
    /**
     * Opens code entry for the create-profile flow. Request code 376 makes onActivityResult hide
     * the progress overlay on return. Both shown callers pass false for triggered_by_rider.
     */
    private void openVerificationCode(Bundle bundle, boolean isSmsSentByRider){Intent intent = new Intent(this, EnterVerificationCodeActivity.class);intent.putExtras(bundle);intent.putExtra("triggered_by_rider", isSmsSentByRider);intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.CREATE_PROFILE);launchActivityForResult(intent, 376);}
    /**
     * Starts the web-based card flow. The callback is stored in CallbackRegistry before the card
     * screen launches, because that screen reports the added payment method through it rather than
     * through onActivityResult. Request code 1 hides the progress overlay when the card screen
     * returns.
     */
    private void startPaymentFlow(WebVerificationResponse webVerificationResponse, CheckNewAccountValidResponse checkResponse) {
        final CardFlowCallback cardFlowCallback = new CardFlowCallback() {

            @Override
            public void onCanceled() {

            }

            // Runs on the payment screen's behalf. activityAfterPaymentFlow, v and pageName belong
            // to that screen and are passed through, so account creation reports progress and
            // errors there.
            @Override
            public void onPaymentMethodAdded(BaseActivity activityAfterPaymentFlow,
                          String brainTreePaymentNonce,
                          String braintreeCardType,
                          boolean isCommuterBenefitPayment,
                          View v,
                          String pageName) {
                // Rebuilt here, not captured at launch, so it reflects the sign-up snapshot at the
                // moment the payment method is added.
                RiderInfo riderInfo = buildRiderInfo(checkResponse);

                if (!isCommuterBenefitPayment) {
                    //CB's don't have payment method for rider info
                    PaymentMethodType pmt = PaymentMethodType.forValue(braintreeCardType);
                    riderInfo.setPaymentMethodForInit(new PaymentMethodForInit(pmt, brainTreePaymentNonce));
                }

                // Account creation waits for a location fix, and the rider's position is sent with
                // the request.
                LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LocationListener) location -> {
                    LatLng riderLocation = LocationUtils.toLatLng(location);
                    sendCreateAccountRequest(activityAfterPaymentFlow, riderInfo, riderLocation, v, pageName, isCommuterBenefitPayment);
                });
            }
        };
        CallbackRegistry.getInstance().setCardFlowCallback(cardFlowCallback);
        CardEditRequestBuilder builder = new CardEditRequestBuilder();
        builder.setActivity(this);
        builder.setWebVerificationResponse(webVerificationResponse);
        // The builder gets its own RiderInfo built from the same snapshot, separate from the one
        // the callback builds later.
        builder.setRiderInfo(buildRiderInfo(checkResponse));
        builder.setBillingType(checkResponse.getBillingType());
        builder.setAccessFromScreen(AccessFromScreenEnum.SignUp);
        builder.setSignUp(true);
        Intent intent = builder.build();
        launchActivityForResult(intent, 1);
    }
    private void onCheckAvailabilityDismiss(DialogInterface dialog, int which) {nextButton.setClickable(true);}
    /**
     * Hides the list when the view model has no agreements. Otherwise the adapter's listener
     * stores checkbox state in the view model, so approved and missing agreements are computed
     * from there. Info taps open a web view only for agreements with a valid URL. The agreements
     * are also written to AgreementsSharedPrefs.
     */
    private void setupAgreements() {agreementsViewModel = new ViewModelProvider(this).get(AgreementsViewModel.class);if (!agreementsViewModel.hasAgreements()) {logger.debug("No agreement details - hiding list");agreementsList.setVisibility(View.GONE);} else {int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);AgreementsAdapter.Listener listener = new AgreementsAdapter.Listener() {
            @Override
            public void onCheckedChanged(Agreement agreement, boolean checked) {agreementsViewModel.setAgreementChecked(agreement, checked);
            }

            @Override
            public boolean isChecked(Agreement agreement) {return agreementsViewModel.isAgreementChecked(agreement);}

            // Logs the info tap with the sign-up-info screen as source before opening the
            // agreement's URL and title in GenericWebViewActivity.
            @Override
            public void onInfoClick(Agreement agreement) {if (AgreementUtils.hasValidUrl(agreement)) {AnalyticsTracker.getInstance().trackAnalyticsLog(new AgreementInfoClickAnalyticsLog(AccessFromScreenEnum.SignUpInfo, agreement));Intent intent = new Intent(SignUpActivity.this,
                    GenericWebViewActivity.class) {{putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", agreement.getAgreementDetails().getUrl());putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", agreement.getAgreementDetails().getTitle());}};launchActivity(intent);} else {logger.debug("Not opening agreement URL because URL is invalid");}}
        };AgreementsAdapter adapter = new AgreementsAdapter(agreementsViewModel.getAgreements(), primaryColor, listener);agreementsList.
                    setAdapter(adapter);AgreementsSharedPrefs.Companion.getInstance(this).setAgreementsData(agreementsViewModel.getAgreements());}}
    /**
     * Logs the valid-account event and starts billing, which sends its requests asynchronously. It
     * then builds a RiderProfile from the snapshot, with no middle name and the other profile
     * parts null, and saves it through saveRiderProfile.
     */
    private void proceedToProfileCreation(@NonNull CheckNewAccountValidResponse checkResponse) {AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpAccountValidAnalyticsLog(getAnalyticsSource(), LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp));startBillingFlow(checkResponse);RiderProfile riderProfile = new RiderProfile(new PersonName(firstName, lastName, null), buildContactDetails(email, phoneNumber, getPhoneDetails()), null, null, null, null);if (AppThemeManager.profileSync.shouldStoreProfile()) {saveRiderProfile(riderProfile);}saveRiderProfile(riderProfile);}
    /**
     * Chooses between the web and native payment paths. When the configuration marks the payment
     * processor as web-based, an AddPaymentMethodRequest with stage "add_payment_method" fetches
     * the page to open, and handleWebVerificationUrl continues the flow. Otherwise the native
     * add-payment screen opens with the full sign-up bundle. A missing configuration counts as not
     * web-based.
     */
    private void checkPaymentRequirement(CheckNewAccountValidResponse checkResponse, GetCommuterBenefitsResponse commuterBenefitsResponse) {if (ObjectUtils.resolveOrElse(() -> {return isWebPaymentProcessor();
        }, false)) {showProgress(true);AddPaymentMethodRequest addPaymentMethodRequest = new AddPaymentMethodRequest(getClientDetails(), null, getCityId(), "add_payment_method", LocaleUtils.getLocale(this),null, addPaymentMethodRequestError -> {onAddPaymentError(addPaymentMethodRequestError);
        }, response -> {handleWebVerificationUrl(checkResponse, response);
        });addPaymentMethodRequest.send();} else {openAddPaymentMethod(buildSignUpBundle(checkResponse, commuterBenefitsResponse));}}
    /**
     * Every availability failure is logged for analytics first. throwApiError then rethrows it as
     * its concrete type, so each catch below handles one error kind. The order matters:
     * SuspiciousEmail and AccountExistsError must come before the general APIError catch.
     */
    private void onAvailabilityError(APIError e) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpErrorAnalyticsLog(e));
        showProgress(false);
        try {
            throwApiError(e, AccessFromScreenEnum.SignUp);
        } catch (SuspiciousEmail error) {
            logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + error.getMessage());
            // The confirmation dialog offers continuing with the same address or editing it. Each
            // button leads to one of the two handlers that reset the clickable flag.
            DialogUtils.showConfirmationDialog(this, e.getMessage(),
                    getString(R.string.yes), (dialog, whichButton) -> {
                        onSuspiciousEmailConfirm(dialog, whichButton);
                    },
                    getString(R.string.no_edit), (dialog, whichButton) -> {
                        reEnableDialogDismissHandler(dialog, whichButton);
                    },
                    false);
        } catch (AccountExistsError error) {
            // An existing account is reported with the standard error dialog. Its dismiss handler
            // may close the screen when email and password cannot be edited.
            logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: accountExistsError", error);
            showErrorDialog(error, (dialog, whichButton) -> {
                onAccountExistsDismiss(dialog, whichButton);
            });
        } catch (APIError error) {
            // Server-provided announcements take priority over the generic error dialog.
            // showAnnouncement returns whether it displayed one, and only then is the announcement
            // body logged and the button re-enabled without another dialog.
            boolean isHandled = AnnouncementHandler.showAnnouncement(this, error.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onConfirmed() {
                    AnalyticsLogger.logCustomEvent("signup_rider_info_failure_cta_click", MParticle.EventType.Navigation);
                }

                @Override
                public void onCancelled() {
                }
            }, progressLayout);
            if (isHandled) {
                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError announcement: " + error.getClass().toString() + ":" + error.getAnnouncement().getBody());
                nextButton.setClickable(true);
            } else {
                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: " + error.getClass().toString() + ":" + error.getMessage());
                showErrorDialog(error, (dialog, whichButton) -> {
                    onCheckAvailabilityDismiss(dialog, whichButton);
                });
            }
        } catch (Throwable ignored) {
            nextButton.setClickable(true);
        }
    }
    /**
     * Requests a credential hint only from the first name, last name or email field. It also
     * requires the hint to be allowed and the soft keyboard to be suppressed on focus, which
     * setupListeners arranges while all three fields are empty.
     */
    private void requestCredentialHintIfNeeded(@NonNull View v){ int id = v.getId();if ((id == R.id.etEmail || id == R.id.first_name || id == R.id.last_name) &&shouldRequestCredentialHint() && v instanceof EditText) {EditText editText = (EditText) v;if (!editText.getShowSoftInputOnFocus()) {requestCredentialHint();}}}
    /**
     * Refreshes the city before the availability request so getCityId is current. The
     * "overrideBlockSignup" intent extra, false when absent, is passed as the request's blocking
     * flag. The keyboard is hidden and progress shown before the city refresh starts.
     */
    private void checkAvailability() {KeyboardUtils.hideKeyboard(this);showProgress(true);boolean overrideBlockSignup = getIntent().getBooleanExtra("overrideBlockSignup", false);refreshCity(cityKnown -> {sendAccountAvailabilityRequest(overrideBlockSignup, cityKnown);}, new RequestFailureInvestigation(getClass(),"checkAvailability"), false, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);}
    /**
     * In test mode no SMS is sent, and the code-entry screen opens directly. Otherwise the code is
     * sent to the snapshot number with the country tagged on the picker.
     */
    private void sendPhoneVerification(Bundle bundle) {
        if (AppThemeManager.testMode.isEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            openVerificationCode(bundle, false);
        } else {
            // The sign-up type string is "otp" or "email_password", and falls back to
            // "email_password" when the configuration cannot be read.
            SendVerificationCodeRequest sendVerificationCodeRequest = new SendVerificationCodeRequest(
                    null,
                    phoneNumber,
                    ((Country) countryPhoneCode.getTag()).getPhoneCode(),
                    VerificationType.SMS,
                    getCityId(),
                    getClientDetails(),
                    response -> { onPhoneVerificationResponse(bundle, response);},
                    e -> { onSmsVerificationError(e);},
                    ObjectUtils.resolveOrElse(() -> isOtpSignUpType() ? "otp" : "email_password", "email_password")
            );
            sendVerificationCodeRequest.send();
        }
    }
    /**
     * Phone verification is needed only when the backend asks for it and the number's E.164 form
     * is not already in the local verified-phones repository. Otherwise the flow moves straight to
     * the payment step.
     */
    private void continueSignUp(CheckNewAccountValidResponse checkResponse, GetCommuterBenefitsResponse commuterBenefitsResponse) {
        if (checkResponse.isShouldVerifyPhone() &&
                !ViaRiderApplication.getInstance().getVerifiedPhonesRepository().isVerified(getPhoneDetails().getE164Format())) {
            sendPhoneVerification(buildSignUpBundle(checkResponse, commuterBenefitsResponse));
        } else {
            checkPaymentRequirement(checkResponse, commuterBenefitsResponse);
        }
    }
    /**
     * A commuter-benefits response only adds its BIN list to the bundle built later. The flow
     * continues the same way either way.
     */
    private void onCommuterBenefitsResponse(CheckNewAccountValidResponse checkResponse, GetCommuterBenefitsResponse commuterBenefitsResponse) {continueSignUp(checkResponse, commuterBenefitsResponse);}
    /**
     * Built from the same parcel that buildSignUpBundle sends, so the payment and verification
     * screens and the creation request see identical name, contact and password values.
     */
    private RiderInfo buildRiderInfo(CheckNewAccountValidResponse checkResponse) {AccountInfoParcel parcel = buildAccountInfoParcel(checkResponse);return new RiderInfo(new PersonName(parcel.getFirstName(), parcel.getLastName(), null),buildContactDetails(parcel.getEmail(), parcel.getCellPhone(), getPhoneDetails()), parcel.getPassword(),null, null,null, null,getExternalLoginDetails(),agreementsViewModel.getApprovedAgreements());}
    /**
     * Uses the whoAmI and city id of the given activity, which may be the payment screen. The
     * failure investigation is labelled "onAccountAvailable".
     */
    private void sendCreateAccountRequest(BaseActivity activity, RiderInfo riderInfo, LatLng riderLocation, View v, String pageName, boolean isCommuterBenefitPayment) {
        new CreateAccountRequest(
                riderInfo,
                activity.getWhoAmI(),
                activity.getCityId(),
                riderLocation,
                createAccountResponse -> {onAccountCreated(activity, v, pageName, isCommuterBenefitPayment, createAccountResponse);
                },
                error -> {onCreateAccountError(activity, v, error);
                },
                getAnalyticsSessionId()
        ).setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onAccountAvailable")).send();
    }
    /**
     * Applies integration rules for external-login sign-ups. Each known key disables one field and
     * shows its explanation text. Disabling the phone also locks the country picker, and disabling
     * the password removes its visibility toggle. Entries with a null or unknown key are skipped.
     */
    private void applyDisabledAccountFields(List<DisabledAccountFields> disabledAccountFields) {for (DisabledAccountFields disabledAccountField : disabledAccountFields) {if (disabledAccountField.getKey() != null) {switch (disabledAccountField.getKey()) {case "first_name":disableField(firstNameField, disabledAccountField.getExplanationText());break;case "last_name":disableField(lastNameField, disabledAccountField.getExplanationText());break;case "phone":disableField(phoneField, disabledAccountField.getExplanationText());countryCodeLayout.setEnabled(false);break;case "email":disableField(emailField, disabledAccountField.getExplanationText());break;case "password":disableField(passwordField, disabledAccountField.getExplanationText());passwordInputLayout.setPasswordVisibilityToggleEnabled(false);break;default:break;}}}}
    /**
     * A failed commuter-benefits lookup does not stop sign-up: the flow continues without benefit
     * BINs.
     */
    private void onCommuterBenefitsError(CheckNewAccountValidResponse checkResponse, APIError error) {continueSignUp(checkResponse, null);}
    /**
     * Caps the phone field at 20 characters and removes all three formatters before adding one.
     * Without the removal, switching countries would stack watchers on the same field. Example:
     * choosing a country whose flag resource is the US one attaches UsPhoneNumberTextWatcher; any
     * other non-Israel country gets the platform formatter. The Country is kept as the code view's
     * tag, which getPhoneDetails, sendPhoneVerification and the country picker read back.
     */
    private void setCountry(Country country) {logger.debug("setCountryCode getPhoneCode: " + country.getPhoneCode());InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(20)};phoneField.setFilters(filters);phoneField.removeTextChangedListener(usPhoneWatcher);phoneField.removeTextChangedListener(israelPhoneWatcher);phoneField.removeTextChangedListener(phoneFormatWatcher);if (country.getFlagResId() == R.mipmap.us_flag) {phoneField.addTextChangedListener(usPhoneWatcher);} else if (country.getFlagResId() == R.mipmap.il_flag) {phoneField.addTextChangedListener(israelPhoneWatcher);} else {phoneField.addTextChangedListener(phoneFormatWatcher);}countryPhoneCode.setText(country.getPhoneCode());countryPhoneCode.setTag(country);countryFlag.setImageResource(country.getFlagResId());}
    /**
     * Disabling also removes focusability in both touch and keyboard modes. The clickable flag is
     * changed only when requested, which updateFieldHints does for the fields but not for their
     * labels.
     */
    private void setViewDisabled(View v, boolean toBeDisabled, boolean needToSetunClickable) {v.setEnabled(!toBeDisabled);if (needToSetunClickable) {v.setClickable(!toBeDisabled);}v.setFocusable(!toBeDisabled);v.setFocusableInTouchMode(!toBeDisabled);}
    private void onDialogDismiss(DialogInterface dialog, int which) {nextButton.setClickable(true);}
    /**
     * Prefills the phone row from a full number and an ISO country code, either of which may be
     * null or empty. With only a code, it just selects that country.
     */
    private void setPhoneNumber(@Nullable String number, @Nullable String dialCode) {
        logger.debug("setPhoneNumber phoneNumber: " + number + ";countryCode: " + dialCode);

        if (!TextUtils.isEmpty(number)) {
            // Example: "12025550100" becomes "+12025550100". The parse then yields country code 1,
            // so countryCodeStr is "+1" and number becomes "2025550100".
            String normalizedNumber = number;
            if (!number.startsWith("+")) {
                normalizedNumber = "+" + number;
            }
            logger.debug("setPhoneNumber normalizedNumber: " + normalizedNumber);
            String countryCodeStr = "";
            try {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(normalizedNumber, null);
                int countryCode = phoneNumber.getCountryCode();
                countryCodeStr = "+" + String.valueOf(countryCode);
                number = phoneNumberUtil.getNationalSignificantNumber(phoneNumber);
            } catch (Exception ex) {
            }
            // The dialCode argument is looked up as an ISO country code. The parsed calling code
            // is used only when no ISO code was given.
            Country country = TextUtils.isEmpty(dialCode)
                    // Without a country code, resolve the country from the number's calling code
                    ? CountryResolver.getCountryByPhoneCode(this, countryCodeStr)
                    : CountryResolver.getCountryByIso(this, dialCode);
            setCountry(country);
            // setCountry runs first, so the matching formatter is already attached when the digits
            // go in. Appending one character at a time lets that watcher format the number as if
            // it were typed.
            phoneField.getEditableText().clear();

            for (char c : number.toCharArray()) {
                phoneField.getEditableText().append(c);
            }
        } else if (!TextUtils.isEmpty(dialCode)) {
            setCountry(CountryResolver.getCountryByIso(this, dialCode));
        }
    }
    /**
     * Every ContactDetails carries the subscribe choice and the current suspicious-email override,
     * so re-sending after a confirmation includes the override.
     */
    private ContactDetails buildContactDetails(String email, String phone, PhoneDetails phoneDetails) {return new ContactDetails(email, phone, phoneDetails, getSubscribeEmail(), overrideSuspiciousEmail);}
    /**
     * Attaches a watcher to every required field. On any edit it re-evaluates whether the
     * credential hint should still suppress the keyboard. It then scans editFields in order; the
     * first field with blank trimmed text, or a phone with five or fewer trimmed characters,
     * disables the button. Example: a phone field holding "12345" keeps the button disabled. The
     * button's talkback text names that field's hint, falling back to the password hint text when
     * the hint is empty (updateLabelsAndHints clears hints on focused fields).
     */
    private void addFieldWatchers() {
        for (EditText et : editFields) {
            et.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    setSoftInputOnFocus(!shouldRequestCredentialHint(),
                            firstNameField,
                            lastNameField,
                            emailField);
                    boolean enableButton = true;
                    for (EditText editText : editFields) {
                        if (getFieldText(editText).trim().length() > 0
                                && (!editText.equals(phoneField)
                                || (getFieldText(editText).trim().length() > 5))) {
                            continue;
                        } else {
                            enableButton = false;
                            nextButton.setEnabled(false);
                            if (!TextUtils.isEmpty(editText.getHint())) {
                                nextButton.setContentDescription(String.format(
                                        getString(R.string.talkback_signup_btn_disabled),
                                        editText.getHint().toString()));
                            } else {
                                nextButton.setContentDescription(String.format(
                                        getString(R.string.talkback_signup_btn_disabled), getString(R.string.password_hint)));
                            }
                            break;
                        }
                    }
                    if (enableButton) {
                        nextButton.setEnabled(true);
                        nextButton.setContentDescription(getString(R.string.talkback_signup_btn_enabled));
                    }
                }
            });
        }
    }
    /**
     * Entry point for analytics, from the intent extra. Unavailable when the extra is absent.
     */
    private LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint getEntryPoint() {LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint = LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable;if (getIntent() != null && getIntent().hasExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT")) {entryPoint = (LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint) getIntent().getSerializableExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT");}return entryPoint;}
    /**
     * Path without a payment step. The account is created from this activity, with progressLayout
     * as the progress view and no page name, so processCreateAccountResponse logs only the
     * impression.
     */
    private void createAccountWithLocation(CheckNewAccountValidResponse checkResponse, Location location) {RiderInfo riderInfo = buildRiderInfo(checkResponse);LatLng riderLocation = LocationUtils.toLatLng(location);sendCreateAccountRequest(
                SignUpActivity.this,
                riderInfo,
                riderLocation,
                progressLayout,
                null,
                false);
    }
    /**
     * Wires the focus, click and editor listeners and chooses the initial country. setCountry must
     * run here, before any prefill, because the phone code view's tag is read as a Country by
     * several methods.
     */
    private void setupListeners() {
        countryFlag.setOnFocusChangeListener(this);
        firstNameField.setOnFocusChangeListener(this);
        lastNameField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);
        phoneField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);

        nextButton.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);
        termsOfUseButton.setOnClickListener(v -> onTermsOfUseClick(v));
        termsOfUseButton.setPaintFlags(termsOfUseButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyButton.setOnClickListener(v -> onPrivacyPolicyClick(v));
        privacyPolicyButton.setPaintFlags(privacyPolicyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // While hints are allowed, the name and email fields do not open the keyboard on focus, so
        // focusing them triggers the credential picker. Otherwise the keyboard is allowed, and the
        // first name field gets focus after 150 ms.
        if (shouldRequestCredentialHint()) {
            setupCredentialHintTrigger(accountInfoLayout);
            setSoftInputOnFocus(false,
                    firstNameField,
                    lastNameField,
                    emailField);
        } else {
            setSoftInputOnFocus(true,
                    firstNameField,
                    lastNameField,
                    emailField);
            focusFieldDelayed(firstNameField, 150);
        }

        Country defaultCountry = CountryResolver.getDefaultCountry(this);

        setCountry(defaultCountry);

        // Any change to the email text invalidates an earlier suspicious-email confirmation.
        emailField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                overrideSuspiciousEmail = false;
            }
        });

        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        // The phone field shows a Next action, and onEditorAction treats it as a submit.
        phoneField.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
        phoneField.setOnEditorActionListener((tv, actionId, key) -> onEditorAction(tv, actionId, key));

        // The keyboard listener is added only when the theme enables focus refresh.
        if (AppThemeManager.keyboardFocusRefresh.shouldRefreshFocusOnKeyboard()) {
            KeyboardUtils2.addKeyboardListener(this, (keyboardShown, keyboardHeight) -> refreshFocusedField(keyboardShown, keyboardHeight));
        }
    }
    @Nullable private ExternalLoginDetails getExternalLoginDetails() {return (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");}
    /**
     * A profile deeplink is read once and then removed from the intent, so later reads of the
     * intent no longer see it. The email and password from the deeplink are applied only when
     * those fields are enabled. Without a deeplink, phone details passed from the previous screen
     * prefill the phone row and country.
     */
    private void handleDeeplinks() {if (getIntent().hasExtra("profile_deeplink_extra")) {profileDeeplink = getIntent().getParcelableExtra("profile_deeplink_extra");getIntent().removeExtra("profile_deeplink_extra");if (profileDeeplink.hasProfileDetails()) {firstNameField.setText(profileDeeplink.getFirstName());lastNameField.setText(profileDeeplink.getLastName());setPhoneNumber(profileDeeplink.getPhoneNumber(), profileDeeplink.getCountryCode());if (!AppThemeManager.signUpFields.isEmailAndPasswordDisabled()) {emailField.setText(profileDeeplink.getEmail());passwordField.setText(profileDeeplink.getPassword());}updateLabelsAndHints();}} else if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")) {PhoneDetails phoneDetails = ObjectUtils.resolveOrElse(() -> {return getPhoneDetailsExtra();
        }, null);setPhoneNumber(phoneDetails.getE164Format(), phoneDetails.getISOCountryCode());}}
    /**
     * Packs everything the verification and payment screens need: selected image path, account
     * parcel, suspicious-email override, commuter-benefit BINs when non-empty, any proposal
     * deeplink, the deeplink promo code, phone details, the subscribe choice when enabled,
     * external login details and the IDM flag. It also adds rider info, billing type, and the
     * texts shown above and below the card form. The image comes from the "selected_image" extra,
     * falling back to the path of the current user photo.
     */
    private Bundle buildSignUpBundle(CheckNewAccountValidResponse checkResponse, GetCommuterBenefitsResponse commuterBenefitsResponse) {Bundle extras = new Bundle();String selectedImage = getIntent().getStringExtra("selected_image");extras.putString("selected_image", TextUtils.isEmpty(selectedImage) ? ImageUtils.getImagePath(this, userPhoto) : selectedImage);extras.putParcelable("via.rider.activities.CreditCardActivity.ACCOUNT_INFO", buildAccountInfoParcel(checkResponse));if(overrideSuspiciousEmail != null){extras.putBoolean("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL",overrideSuspiciousEmail);}if (commuterBenefitsResponse != null && commuterBenefitsResponse.getCBBins() != null &&!commuterBenefitsResponse.getCBBins().isEmpty()) {extras.putStringArrayList("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS",(ArrayList) commuterBenefitsResponse.getCBBins());}if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {extras.putParcelable("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));}if (profileDeeplink != null && !TextUtils.isEmpty(profileDeeplink.getPromoCode())) {extras.putString("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE", profileDeeplink.getPromoCode());}extras.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", getPhoneDetails());if (AppThemeManager.signUpFields.isSubscribeEmailEnabled()) {extras.putBoolean("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", getSubscribeEmail());}if (getIntent().hasExtra("external_login_details_extra")) {extras.putSerializable("external_login_details_extra",getIntent().getSerializableExtra("external_login_details_extra"));}extras.putBoolean("is_idm_login_extra", getIntent().getBooleanExtra("is_idm_login_extra", false));extras.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", buildRiderInfo(checkResponse));extras.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE",checkResponse.getBillingType());extras.putString("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT",checkResponse.getAboveCreditCardText());extras.putString("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT",checkResponse.getBelowCreditCardText());return extras;}
    private void onDialogDismissEnable(DialogInterface dialog, int which) {nextButton.setClickable(true);}
    /**
     * Adds the selected image path to the given activity's own intent and returns that same
     * intent. No new Intent is created.
     */
    private Intent prepareIntent(Activity activity) {Intent intent = activity.getIntent();Bundle extras = new Bundle();String selectedImage = activity.getIntent().getStringExtra("selected_image");extras.putString("selected_image",TextUtils.isEmpty(selectedImage) ? ImageUtils.getImagePath(this, userPhoto) : selectedImage);intent.putExtras(extras);return intent;}
    /**
     * Shows the phone-verification dialog with the snapshot details, screen size and city id. Its
     * progress listener hides the keyboard and shows the overlay while the dialog's own action
     * runs, and hides the overlay when it finishes.
     */
    private void showPhoneVerificationError(APIError e) {DialogUtils.showPhoneVerificationDialog(this,getString(R.string.verify_phone_email_signup, firstName, lastName, phoneNumber, email,DisplayInfo.getDisplayWidth(SignUpActivity.this),DisplayInfo.getDisplayHeight(SignUpActivity.this),getCityId()),(PhoneVerificationGeneralError) e,new ProgressListener() {@Override public void onFinish() {showProgress(false);}@Override public void onStart() {KeyboardUtils.hideKeyboard(SignUpActivity.this);showProgress(true);}},(dialog, which) -> {});}
    /**
     * After the missing-agreements message, unchecked required agreements get the negative colour
     * and all others go back to black. The adapter is then refreshed so the colours appear.
     */
    private void onAgreementsDialogOk(List missingAgreements, DialogInterface dialog, int which) {nextButton.setClickable(true);List<Agreement> agreements = agreementsViewModel.getAgreements();for (Agreement agreement : agreements) {if (missingAgreements.contains(agreement)) {agreement.setCheckboxColor(ContextCompat.getColor(this,R.color.color_variations_negative50));} else {agreement.setCheckboxColor(Color.BLACK);}}agreementsList.getAdapter().notifyDataSetChanged();}
    /**
     * Starts the map as a new task, clearing the sign-up stack. Each message extra is added only
     * when non-empty, and the announcement only when non-null. Launching waits for a location fix,
     * which is attached to the intent.
     */
    private void navigateToMap(BaseActivity activity, String welcomeMessage, String wavMessage, String wavAppWebUrl, String wavAppPackage, Announcement announcement, View progressView) {Intent intent = new Intent(this, AppPreferences.getInstance(this).getMapActivityClass());intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);if (!TextUtils.isEmpty(welcomeMessage)) {intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeMessage);}if (!TextUtils.isEmpty(wavMessage)) {intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);}if (!TextUtils.isEmpty(wavAppWebUrl)) {intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavAppWebUrl);}if (!TextUtils.isEmpty(wavAppPackage)) {intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);}if (announcement != null) {intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", announcement);}intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LocationListener) location -> {LocationUtils.attachLocation(intent, location, BaseActivity.getLocationProvider());activity.launchActivity(intent, true);});}
    /**
     * Returns null when the subscribe option is off. Otherwise the checkbox state is XORed with
     * the inverted flag. Example: with inverted wording ("do not subscribe") and the box checked,
     * true != true gives false, so no subscription.
     */
    private Boolean getSubscribeEmail() {return AppThemeManager.signUpFields.isSubscribeEmailEnabled()? (AppThemeManager.signUpFields.isSubscribeEmailInverted() != subscribeEmailCheckBox.isChecked()) : null;
    }
    /**
     * Fetches the web verification page for the env and stage returned by the availability check.
     * Success opens the page, and failure shows an error dialog that re-enables the submit button.
     */
    private void openWebVerificationFlow(@NonNull CheckNewAccountValidResponse checkResponse) {InfraWebVerificationState state = checkResponse.getWebViewState();AddPaymentMethodRequest request = new AddPaymentMethodRequest(getClientDetails(),state.getEnv(),getCityId(),state.getStage(),LocaleUtils.getLocale(this), null,(accountFailedError) -> { onWebVerificationError(accountFailedError);
    },(response) -> { openWebVerification(checkResponse, response);
    });request.send();}
    /**
     * Hides the whole row layout for each configured key, including labels. An empty or null list,
     * and entries with a null or unknown key, change nothing.
     */
    private void hideAccountFields(List<HiddenAccountFields> hiddenAccountFields) {if (!ListUtils.isEmpty(hiddenAccountFields)) {for (HiddenAccountFields hiddenAccountField : hiddenAccountFields) {if (hiddenAccountField.getKey() != null) {switch (hiddenAccountField.getKey()) {case "first_name":firstNameLayout.setVisibility(View.GONE);break;case "last_name":lastNameLayout.setVisibility(View.GONE);break;case "phone":phoneLayout.setVisibility(View.GONE);break;case "email":emailLayout.setVisibility(View.GONE);break;case "password":passwordLayout.setVisibility(View.GONE);break;default:break;}}}}}
    private Boolean isOtpSignUpConfigured() {return RiderConfigurationRepository.getInstance(this).
                getSignUpConfigurations().getSignUpType().equals("otp");
    }
    /**
     * In anonymous mode (email and password disabled), those two fields and their labels are
     * disabled, their hints switch to the inactive wording, and the password visibility toggle is
     * removed.
     */
    private void updateFieldHints() {
        boolean anonymousMode = AppThemeManager.signUpFields.isEmailAndPasswordDisabled();

        passwordInputLayout.setPasswordVisibilityToggleEnabled(!anonymousMode);
        emailField.setHint(anonymousMode ? R.string.hint_email_inactive : R.string.prompt_email);
        passwordField.setHint(anonymousMode ? R.string.hint_password_inactive : R.string.password_hint);


        setViewDisabled(emailLabel, anonymousMode, false);
        setViewDisabled(emailField, anonymousMode, true);
        setViewDisabled(passwordLabel, anonymousMode, false);
        setViewDisabled(passwordField, anonymousMode, true);
    }
    /**
     * Finds every view before any helper reads them. updateLabelsAndHints and setupAgreements need
     * the fields and the agreements list. editFields must be built before addFieldWatchers, and
     * the hidden-field config is applied before the watchers are attached.
     */
    private void initViews(Bundle savedInstanceState) {
        accountInfoLayout = findViewById(R.id.llAccountInfo);
        progressLayout = findViewById(R.id.progress_layout);
        bottomSignUpLayout = findViewById(R.id.rlBottomSignUpView);
        subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
        subscribeEmailCheckBox = findViewById(R.id.cbSubscribeEmail);
        goToLoginView = findViewById(R.id.tvGoToLogin);
        nextButton = findViewById(R.id.toolbar_button);
        nextButton.setText(getString(R.string.next));
        // Stays disabled until a field watcher finds all required fields filled.
        nextButton.setEnabled(false);
        countryFlag = findViewById(R.id.ivCountryCode);
        countryPhoneCode = findViewById(R.id.country_phone_code);
        countryCodeLayout = findViewById(R.id.llCountryCode);
        firstNameLayout = findViewById(R.id.llFirstName);
        firstNameField = findViewById(R.id.first_name);
        lastNameLayout = findViewById(R.id.llLastName);
        lastNameField = findViewById(R.id.last_name);
        emailLayout = findViewById(R.id.llEmail);
        emailField = findViewById(R.id.etEmail);
        phoneLayout = findViewById(R.id.llPhoneNumber);
        phoneField = findViewById(R.id.cell_phone);
        usPhoneWatcher = new UsPhoneNumberTextWatcher(phoneField);
        israelPhoneWatcher = new PhoneMaskWatcher(phoneField);
        phoneFormatWatcher = new PhoneNumberFormattingTextWatcher();
        passwordLayout = findViewById(R.id.llPassword);
        passwordInputLayout = findViewById(R.id.ctilPassword);
        passwordField = findViewById(R.id.etPassword);
        passwordField.addTextChangedListener(passwordWatcher);
        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel = findViewById(R.id.tvLabelLastName);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);
        // The phone label starts invisible and appears through updateLabelsAndHints once the field
        // has focus or text.
        phoneLabel.setVisibility(View.INVISIBLE);
        emailLabel = findViewById(R.id.tvLabelEmail);
        passwordLabel = findViewById(R.id.tvLabelPassword);
        formScrollView = findViewById(R.id.sign_up_form);
        termsTalkBackLayout = findViewById(R.id.llTermsTalkBack);
        termsOfUseButton = findViewById(R.id.btnTermsOfUse);
        privacyPolicyButton = findViewById(R.id.btnPrivacyPolicy);
        agreementsList = findViewById(R.id.rvAgreements);
        updateLabelsAndHints();
        setupAgreements();
        // The subscribe row is shown only when enabled. The inverted setting switches both the
        // wording and how getSubscribeEmail reads the checkbox.
        if (AppThemeManager.signUpFields.isSubscribeEmailEnabled()) {subscribeEmailContainer.setVisibility(View.VISIBLE);subscribeEmailCheckBox.setChecked(AppThemeManager.signUpFields.isSubscribeEmailCheckedByDefault());subscribeEmailCheckBox.setText(AppThemeManager.signUpFields.isSubscribeEmailInverted() ? R.string.signup_do_not_subscribe_email : R.string.signup_subscribe_email);} else {subscribeEmailContainer.setVisibility(View.GONE);}
        // The && terms group before ||, so the login link shows when (no automatic custom login
        // AND no external login AND not OTP sign-up) OR login by username is enabled. Example: an
        // OTP sign-up still shows the link when username login is on.
        boolean shouldShowGoToLoginButton = !ObjectUtils.resolveOrElse(() -> {
            return LoginUtils.createLoginConfig().isAutomaticCustomLogin();
        }, false) && !getIntent().hasExtra("external_login_details_extra") &&
                !ObjectUtils.resolveOrElse(() -> {return isOtpSignUpType();
        }, false) || ObjectUtils.resolveOrElse(() -> {return isLoginByUsernameEnabled();
        }, false);
        if (shouldShowGoToLoginButton) {
            goToLoginView.setVisibility(View.VISIBLE);
            goToLoginView.setOnClickListener(this);
        } else {
            goToLoginView.setVisibility(View.GONE);
        }
        updatePasswordHint();
        // Configuration errors resolve to null, which sends the code to the fixed-list branch
        // below.
        List<HiddenAccountFields> hiddenFields = (List<HiddenAccountFields>) ObjectUtils.resolveOrElse(() -> {
            return getHiddenAccountFieldsConfig();
        }, null);
        if (hiddenFields != null && !getIntent().hasExtra("external_login_details_extra")) {
            // A mutable copy, because the loop removes hidden fields from the required set.
            // Otherwise the watchers would wait forever for a field the user cannot see.
            editFields = new ArrayList<>(Arrays.asList(firstNameField, lastNameField, phoneField, emailField, passwordField));
            for (HiddenAccountFields hiddenField : hiddenFields) {
                if (hiddenField.getKey() != null) {
                    switch (hiddenField.getKey()) {
                        case "first_name":
                            editFields.remove(firstNameField);
                            break;
                        case "last_name":
                            editFields.remove(lastNameField);
                            break;
                        case "phone":
                            // Only the phone and password edit views are hidden here. Their labels
                            // and rows are hidden later by hideAccountFields.
                            phoneField.setVisibility(View.GONE);
                            editFields.remove(phoneField);
                            break;
                        case "email":
                            editFields.remove(emailField);
                            break;
                        case "password":
                            passwordField.setVisibility(View.GONE);
                            editFields.remove(passwordField);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // Without hidden-field config, or for external logins, the list is fixed: anonymous
            // mode requires only name and phone, otherwise all five fields.
            editFields = Collections.unmodifiableList(AppThemeManager.signUpFields.isEmailAndPasswordDisabled() ?
                    Arrays.asList(firstNameField, lastNameField, phoneField) :
                    Arrays.asList(firstNameField, lastNameField, phoneField, emailField, passwordField));
        }
        // External-login sign-ups take their disabled and hidden fields from the integration named
        // by the login details' account service. Other sign-ups use the generic hidden-field
        // config.
        if (getIntent().hasExtra("external_login_details_extra")) {
            GetRiderConfigurationResponse riderConfiguration = ViaRiderApplication.getInstance().getConfigurationManager().getRiderConfiguration();
            if (riderConfiguration != null) {
                Map<String, Integration> integrationMap = riderConfiguration.getIntegrations();
                if (integrationMap != null && integrationMap.size() > 0) {
                    String accountService = ((ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra")).getAccountServiceName();
                    if (integrationMap.containsKey(accountService)) {
                        Integration integration = integrationMap.get(accountService);
                        if (integration != null) {
                            List<DisabledAccountFields> disabledAccountFields = integration.getDisabledAccountFields();
                            if (!ListUtils.isEmpty(disabledAccountFields)) {
                                applyDisabledAccountFields(disabledAccountFields);
                            }
                            hideAccountFields(integration.getHiddenAccountFields());
                        }
                    }
                }
            }
        } else if (ObjectUtils.resolveOrElse(() -> {return hasHiddenAccountFields();
        }, false)) {
            hideAccountFields(RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields());
        }
        updateAgreementsLayout();
        initPhotoViews(savedInstanceState);
        // Initial talkback text names the first name hint, matching the watcher's message for an
        // empty first field.
        nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), firstNameField.getHint().toString()));
        addFieldWatchers();
        // Logged before handleDeeplinks runs in onCreate.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpScreenAnalyticsLog(profileDeeplink != null, getAnalyticsSource(), getEntryPoint()));
        updateFieldHints();
        // A message passed by the previous screen about missing details is shown once, as an error
        // dialog, when the screen opens.
        String missingDetailsMessage = (String) getIntent().getSerializableExtra("missing_details_message");
        if (!TextUtils.isEmpty(missingDetailsMessage)) {
            DialogUtils.showErrorDialog(this, missingDetailsMessage);
        }
    }
    /**
     * Floating-label behaviour: each label is visible while its field has focus or text, and each
     * hint is cleared on focus so it does not overlap the label. The email and password hints use
     * the inactive wording in anonymous mode.
     */
    private void updateLabelsAndHints() {
        firstNameLabel.setVisibility(firstNameField.getText().length() > 0 || firstNameField.hasFocus() ?
                View.VISIBLE : View.INVISIBLE);
        lastNameLabel.setVisibility(lastNameField.getText().length() > 0 || lastNameField.hasFocus() ?
                View.VISIBLE : View.INVISIBLE);
        phoneLabel.setVisibility(phoneField.getText().length() > 0 || phoneField.hasFocus() ?
                View.VISIBLE : View.INVISIBLE);
        emailLabel.setVisibility(emailField.getText().length() > 0 || emailField.hasFocus() ?
                View.VISIBLE : View.INVISIBLE);
        passwordLabel.setVisibility(passwordField.getText().length() > 0 || passwordField.hasFocus() ?
                View.VISIBLE : View.INVISIBLE);

        firstNameField.setHint(firstNameField.hasFocus() ? "" : getString(R.string.prompt_first_name));
        lastNameField.setHint(lastNameField.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneField.setHint(phoneField.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailField.setHint(emailField.hasFocus() ? "" :
                getString(AppThemeManager.signUpFields.isEmailAndPasswordDisabled() ? R.string.hint_email_inactive : R.string.prompt_email));
        passwordField.setHint(passwordField.hasFocus() ? ""
                : getString(AppThemeManager.signUpFields.isEmailAndPasswordDisabled() ? R.string.hint_password_inactive : R.string.password_hint));
    }
    /**
     * Shows the no-connection dialog and returns false when offline. The legal-document openers
     * use it.
     */
    private boolean checkConnectivity() {if (!ConnectivityUtils.isConnected(this)) {DialogUtils.showNoConnectionDialog(this, null);return false;}return true;}
    /**
     * Reads the E.164 number from the phone-details extra. submitSignUp wraps it in resolveOrElse
     * with "" as the fallback when the phone row is hidden.
     */
    private String getPhoneE164FromExtras() {PhoneDetails phoneDetails = (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");return phoneDetails.getE164Format();}
    private Boolean isWebPaymentProcessor() {return getRiderConfiguration().getAppConfigurationMap().isWebPaymentProcessor();
    }
    /**
     * The WAV message prefers messageForWav and falls back to wavMessage when that is empty. The
     * submit button is re-enabled after navigation has been requested.
     */
    private void showAccountCreatedMessage(BaseActivity activity, CreateAccountResponse createAccountResponse, View progressView, Pair rideState) {
        navigateToMap(activity,
                createAccountResponse.getMessage(),
                TextUtils.isEmpty(createAccountResponse.getMessageForWav()) ? createAccountResponse.getWavMessage()
                        : createAccountResponse.getMessageForWav(),
                createAccountResponse.getWebLink(), createAccountResponse.getAppLink(),
                createAccountResponse.getEmailVerificationAnnouncement(), progressView);
        if (nextButton != null) {
            nextButton.setClickable(true);
        }
    }
    /**
     * Failure of the add-payment request on the web processor path. The overlay is hidden and the
     * error dialog shown.
     */
    private void onAddPaymentError(APIError error) {showProgress(false);showErrorDialog(error, null);logger.error(SignUpActivity.class.getSimpleName() + " addPayment.OnError", error);}

    /**
     * Only a successful send is logged and opens code entry. A non-success response just logs
     * receipt.
     */
    private void onPhoneVerificationResponse(Bundle bundle, VerificationResponse sendVerificationCodeResponse) {

        logger.debug("SMSVerification: response received");
        if (sendVerificationCodeResponse.isSuccess()) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new SmsVerificationSentAnalyticsLog(
                    false, VerificationType.SMS,
                    PhoneVerificationFlow.CREATE_PROFILE,
                    getAnalyticsSource()));
            openVerificationCode(bundle, false);
        }
    }
    /**
     * The default logo is found and given the photo click handler before the base class sets up
     * its photo views.
     */
    @Override
    protected void initPhotoViews(Bundle savedInstanceState) {
        defaultLogo = findViewById(R.id.ivDefaultLogo);
        defaultLogo.setOnClickListener(photoClickListener);

        super.initPhotoViews(savedInstanceState);
    }
    /**
     * Swaps the default logo and the user photo after the base class updates, when both views
     * exist: pin mode shows the photo, otherwise the logo.
     */
    @Override
    protected void updatePhotoVisibility(boolean isPinMode) {
        super.updatePhotoVisibility(isPinMode);

        if (defaultLogo != null && userPhotoView != null) {
            defaultLogo.setVisibility(isPinMode ? View.GONE : View.VISIBLE);
            userPhotoView.setVisibility(isPinMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Billing types other than NONE first try to fetch commuter benefits, or skip them when
     * offline, then continue to phone verification or payment. With BillingType.NONE there is no
     * payment step: the account is created directly once the phone is verified or needs no
     * verification.
     */
    protected void startBillingFlow(CheckNewAccountValidResponse checkResponse){
        if(!BillingType.NONE.equals(checkResponse.getBillingType())){
            if (ConnectivityUtils.isConnected(this)) {
                CommuterBenefitsRequest request = new CommuterBenefitsRequest(null,
                        getCityId(),
                        getClientDetails(),
                        response -> {
                            onCommuterBenefitsResponse(checkResponse, response);
                        },
                        error -> {
                            onCommuterBenefitsError(checkResponse, error);
                        });
                request.send();
            } else {
                continueSignUp(checkResponse, null);
            }
        }
        else {
            // Blocks resubmission on the no-payment path. The no-connection dialog's dismiss
            // handler restores it.
            nextButton.setClickable(false);

            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showNoConnectionDialog(SignUpActivity.this, (dialog, which) ->
                        SignUpActivity.this.onDialogDismiss(dialog, which));
                return;
            }

            if (checkResponse.isShouldVerifyPhone() &&
                    !ViaRiderApplication.getInstance().getVerifiedPhonesRepository().isVerified(getPhoneDetails().getE164Format())) {
                sendPhoneVerification(buildSignUpBundle(checkResponse, null));
            } else {
                // No payment screen opens on this path, so the account is created from this
                // activity once a location fix arrives.
                LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LocationListener) location -> {
                    createAccountWithLocation(checkResponse, location);
                });
            }
        }
    }

    /**
     * Entry point for the next button and the phone IME action. It stops when offline, shows the
     * missing-agreements message while any required agreement is unchecked, and otherwise
     * snapshots the form and starts the availability check.
     */
    public void submitSignUp() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> onDialogDismissEnable(dialog, which));
            return;
        }

        // While agreements are missing, nothing is snapshotted, and the dialog's OK handler
        // re-enables the button.
        List missingAgreements = agreementsViewModel.getMissingAgreements();
        if (!missingAgreements.isEmpty()) {
            String warningText = agreementsViewModel.getMissingAgreementsMessage();
            DialogUtils.showMessage(
                    this,
                    TextUtils.isEmpty(warningText) ? getString(R.string.agreement_default_error) : warningText,
                    (dialog, which) -> {
                        onAgreementsDialogOk(missingAgreements, dialog, which);
                    });

            AnalyticsTracker.getInstance().trackAnalyticsLog(new AgreementMissingDialogImpressionAnalyticsLog(
                    AccessFromScreenEnum.SignUpInfo, agreementsViewModel.getMissingAgreementsForAnalytics()));
        } else {
            // The logged sign-up type falls back to "email_password" when the configuration cannot
            // be read.
            SignUpTypeAnalyticsLog signUpTypeAnalytics =
                    new SignUpTypeAnalyticsLog(
                            ObjectUtils.resolveOrElse(
                                    () -> isOtpSignUpConfigured(), false)
                                    ? "otp" : "email_password");
            AnalyticsTracker.getInstance().trackAnalyticsLog(signUpTypeAnalytics);

            firstName = getFieldText(firstNameField);
            lastName = getFieldText(lastNameField);
            email = getFieldText(emailField);
            // A visible phone row gives dial code + typed digits, normalised by CountryResolver. A
            // hidden row uses the E.164 number from the previous screen's extras, or "".
            if (phoneField.getVisibility() != View.GONE) {
                phoneNumber = CountryResolver.normalizePhoneNumber(countryPhoneCode.getText() + getFieldText(phoneField));
            } else {
                phoneNumber = ObjectUtils.resolveOrElse(() -> {
                            return getPhoneE164FromExtras();
                        },
                        "");
            }
            password = getFieldText(passwordField);
            // A hidden or empty password field still yields a non-empty password, generated
            // locally.
            if (TextUtils.isEmpty(password)) {
                password = RideFeedbackUtils.generatePassword();
            }
            checkAvailability();
        }
    }

    /**
     * The click is logged before the connectivity check, so taps while offline are counted too.
     */
    public void openPrivacyPolicy() {
        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new LegalAgreementsAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));
        if (checkConnectivity()) {
            Intent intent = LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(this, getRiderConfiguration());
            launchActivity(intent);
        }
    }

    public void openTermsOfUse() {
        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new TermsOfUseClickAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));
        if (checkConnectivity()) {
            Intent intent = LegalAgreementsWebViewActivity.createTermsOfUseIntent(this, getRiderConfiguration());
            launchActivity(intent);
        }
    }

    /**
     * The back button's talkback text depends on whether the screen was started from login.
     */
    @Override protected int getBackContentDescriptionRes() {return getIntent() != null && getIntent().getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false) ? R.string.talkback_back_to_login : R.string.talkback_back_to_login_signup;}
    /**
     * Hints are offered only while first name, last name and email are all empty. Once any has
     * text, the watcher re-enables the keyboard on focus.
     */
    @Override protected boolean shouldRequestCredentialHint() {return super.shouldRequestCredentialHint() &&
                 TextUtils.isEmpty(getFieldText(firstNameField)) &&
                 TextUtils.isEmpty(getFieldText(lastNameField)) &&
                 TextUtils.isEmpty(getFieldText(emailField));
    }
    /**
     * Scrolls after 150 ms, so the layout has settled before the offset is applied.
     */
    public void smoothScrollToField(ScrollView sv, int height) {sv.postDelayed(() -> {sv.smoothScrollTo(0, height);}, 150);}
    protected void showProgress(boolean show) {progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);}
    /**
     * With voice-over on, the password hint is cleared; otherwise the active or inactive password
     * hint is restored. onResume calls it again so the choice follows accessibility changes.
     */
    public void updatePasswordHint() {if (AccessibilityUtils.isVoiceOverEnabled()) {passwordField.setHint("");} else {passwordField.setHint(AppThemeManager.signUpFields.isEmailAndPasswordDisabled() ? R.string.hint_password_inactive : R.string.password_hint);}}
    /**
     * Combines the submit-time snapshot with the payment texts, payment public key and billing
     * type from the availability response.
     */
    protected AccountInfoParcel buildAccountInfoParcel(CheckNewAccountValidResponse checkResponse) {return new AccountInfoParcel(
                firstName,
                lastName,
                email,
                phoneNumber,
                password,
                checkResponse.getAboveCreditCardText(),
                checkResponse.getBelowCreditCardText(),
                checkResponse.getBraintreePublicKey(),
            checkResponse.getBillingType());
    }
    /**
     * After the base handling, a resolvable connection failure is handed to its resolution flow
     * with request code 9000. Any other failure only logs its error code.
     */
    @Override public void onApiClientConnectionFailed(ConnectionResult result) {super.onApiClientConnectionFailed(result);logger.debug("onConnectionFailed()");if (result.hasResolution()) {try {result.startResolutionForResult(this, 9000);} catch (IntentSender.SendIntentException e) {logger.error("connection failed: " + e);}} else {logger.debug("onConnectionFailed() with error: " + result.getErrorCode());}}
    /**
     * Request code 1 (payment screens) hides the progress overlay. Code 2 applies a country chosen
     * in the picker and refocuses the phone field. Code 50 unregisters the web verification
     * receiver. Code 376 hides the overlay after code entry. The base class always receives the
     * result afterwards.
     */
    @Override protected void onActivityResult(int reqCode, int resCode, Intent data) {if (reqCode != 1) {if (reqCode != 2) {if (reqCode == 50) {WebVerificationActivity.unregisterResultReceiver(this, webVerificationReceiver);} else if (reqCode == 376) {showProgress(false);}}else {if (resCode == RESULT_OK) {Country country = (Country) data.getSerializableExtra("result.selected.country.extra");if (country != null) {setCountry(country);phoneField.requestFocus();KeyboardUtils.showKeyboard(this);}}}}else {showProgress(false);}super.onActivityResult(reqCode, resCode, data);}
    /**
     * The next button clears its clickable flag before submitting, which blocks double taps until
     * a response or dialog restores it. The country row opens the picker with the current country,
     * and request code 2 brings the choice back. The login link is logged and opens the login
     * page.
     */
    @Override public void onClick(View v) {switch (v.getId()) {case R.id.toolbar_button:nextButton.setClickable(false);submitSignUp();break;case R.id.llCountryCode:Intent intent = new Intent(SignUpActivity.this, CountrySearchActivity.class);intent.putExtra("original.country.extra", (Country) countryPhoneCode.getTag());launchActivityForResult(intent, 2);break;case R.id.tvGoToLogin:AnalyticsTracker.getInstance().trackAnalyticsLog(new GoToLoginClickAnalyticsLog(getAnalyticsSource()));LoginUtils.openLoginPage(SignUpActivity.this, progressLayout,
                        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp);break;default:break;}}
    /**
     * Order matters: views and field config first, then listeners and the default country, then
     * deeplink prefill, which needs the country and the watchers in place.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);initViews(savedInstanceState);setupListeners();handleDeeplinks();}
    /**
     * Every focus change refreshes labels and hints. On gaining focus, the form is scrolled using
     * offsets taken from neighbouring views; for example, a focused phone field scrolls to twice
     * the bottom of the bottom sign-up layout. A credential hint may then be requested for that
     * field.
     */
    @Override public void onFocusChange(View v, boolean hasFocus) {updateLabelsAndHints();if (hasFocus) {switch (v.getId()) {case R.id.last_name:smoothScrollToField(formScrollView, firstNameField.getBottom());break;case R.id.cell_phone:smoothScrollToField(formScrollView, bottomSignUpLayout.getBottom() * 2);break;case R.id.etPassword:smoothScrollToField(formScrollView, phoneLayout.getBottom() * 2);break;case R.id.etEmail:smoothScrollToField(formScrollView, passwordField.getBottom() * 2);default:break;}requestCredentialHintIfNeeded(v);}}
    /**
     * Agreements layout and password hint are re-evaluated on every resume, since accessibility or
     * agreement state may have changed while away.
     */
    @Override protected void onResume() {super.onResume();updateAgreementsLayout();updatePasswordHint();}
    @Override protected void onStop() {super.onStop();}
    /**
     * The plain terms and privacy links show only when there are no agreements to display,
     * including before the view model exists.
     */
    public void updateAgreementsLayout() {if (agreementsViewModel != null && agreementsViewModel.hasAgreements()) {termsTalkBackLayout.setVisibility(View.GONE);} else {termsTalkBackLayout.setVisibility(View.VISIBLE);}}
    /**
     * A visible phone row builds details from the tagged country's ISO and dial code and the
     * snapshot number, so it is meaningful only after submitSignUp. A hidden row returns the
     * details passed in the intent, which may be null.
     */
    protected PhoneDetails getPhoneDetails() {return phoneField.getVisibility() != View.GONE ?
                new PhoneDetails(
                        ((Country) countryPhoneCode.getTag()).getIso(),
                        phoneNumber, ((Country) countryPhoneCode.getTag()).getPhoneCode()) :
                (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
    }
    /**
     * A picked credential fills the given name, family name and email (the id) when present. Focus
     * then moves to the first empty field among password and phone, after 150 ms. A null
     * credential (picker dismissed) re-enables the keyboard on the name and email fields and
     * focuses the first name.
     */
    @Override protected void onCredentialReceived(@Nullable Credential credential) {if (credential != null) {if (!TextUtils.isEmpty(credential.getGivenName())) {firstNameField.setText(credential.getGivenName());}if (!TextUtils.isEmpty(credential.getFamilyName())) {lastNameField.setText(credential.getFamilyName());}if (!TextUtils.isEmpty(credential.getId())) {emailField.setText(credential.getId());}if (TextUtils.isEmpty(getFieldText(passwordField))) {focusFieldDelayed(
                        passwordField, 150);} else if (TextUtils.isEmpty(getFieldText(phoneField))) {focusFieldDelayed(
                        phoneField, 150);}updateLabelsAndHints();} else {setSoftInputOnFocus(true,
                    firstNameField,
                    lastNameField,
                    emailField);focusFieldDelayed(
                    firstNameField, 150);}}
    /**
     * Screen name used by the base activity.
     */
    @Override protected String getScreenName() {

        return "signup";
    }
    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_signup;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    // Announces each typed password character when the password is shown in plain text
    private SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        // Acts only when the password field has no transformation (plain text) while the stored
        // one was non-null. It then announces every character of the field separately; for
        // example, "ab" shown as plain text announces "a", then "b". The stored transformation is
        // updated afterwards, so later edits in plain-text mode are not announced until the mask
        // is turned on and off again.
        @Override public void afterTextChanged(Editable s) {if (passwordField != null && passwordField.getTransformationMethod() == null && passwordTransformation != null) {for (String string : getFieldText(passwordField).split("")) {passwordField.announceForAccessibility(string);}}passwordTransformation = passwordField.getTransformationMethod();}
    };
}

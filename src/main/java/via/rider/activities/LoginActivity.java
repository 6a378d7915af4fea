/*
 * Runs the sign-in screen, which can show an email and password form, a native Google sign-in
 * button and a web SSO button, depending on boolean extras read once in onCreate. Password login
 * runs validation, then a connectivity check, then a location request, and only then sends
 * LoginRequest; its response stores credentials and opens HomeActivity. Google sign-in goes
 * through the view model and onActivityResult, then an ExternalLoginValidateRequest whose response
 * routes to the home screen for an existing account or to sign-up for a new one. setLoadingState
 * hides the inputs while a request is in flight, and enableLoginButtons restores clickability on
 * every failure or dialog dismissal.
 */
package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leanplum.Leanplum;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mparticle.MParticle;

import java.util.Map;
import java.util.UUID;

import bubble.dan.R;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.entity.weblogin.NewRiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ExternalLoginValidateRequest;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.AppThemeManager;
import via.rider.model.MParticleLoginType;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.LocationCallbackManager;
import via.rider.util.MParticleUtils;
import via.rider.util.login.LoginUtils;

/**
 * LoginActivity handles login screen behavior
 */
public class LoginActivity extends BaseGoogleApiActivity implements Validator.ValidationListener,
        View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginActivity.class);

    /**
     * Matched in onActivityResult to pick up the SMS-sent flag returned by ForgotPasswordActivity.
     */
    private static final int REQUEST_CODE_FORGOT_PASSWORD = 1;

    /**
     * These keys are used both as intent extras in createIntent and, for the entry point, as the
     * saved-instance-state key restored in onRestoreInstanceState.
     */
    private static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.access_from";
    private static final String EXTRA_SHOW_LEGACY_LOGIN = "via.rider.activities.show_legacy";
    private static final String EXTRA_SHOW_WEB_SSO_LOGIN= "via.rider.activities.show_web_sso";
    private static final String EXTRA_SHOW_NATIVE_SSO_LOGIN= "via.rider.activities.show_native_sso";
    private static final String EXTRA_DISABLE_SIGN_UP = "via.rider.activities.disable_sign_up";

    /**
     * Comes from the intent extras or restored state, and stays null when neither supplies it;
     * onStart sends it with the impression log.
     */
    private LoginScreenEntryPoint entryPoint;

    // UI references.
    @Required(messageResId = R.string.error_field_required, order = 1)
    private CustomEditText emailField;
    /**
     * The Validator built in setupLoginForm checks emailField and passwordField through these
     * annotations and reports the first failing view and rule to onValidationFailed.
     */
    @Password(messageResId = R.string.error_field_required, order = 3)
    private CustomEditText passwordField;

    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;
    private View loginForm;
    private TextView statusMessage;
    private Validator validator;

    private View forgotPasswordLink;
    private View dontHaveAccountLink;
    private CustomButton toolbarButton;

    /**
     * All four flags default to false and are set only by readIntentExtras; emailField,
     * passwordField, validator and extraLoginButton are assigned only when showLegacy is true.
     */
    private boolean showLegacy;
    private boolean showWebSso;
    private boolean showNativeSso;
    private boolean disableSignUp;
    /**
     * Shown in place of the toolbar button whenever the legacy form is shown together with any SSO
     * option.
     */
    private CustomButton extraLoginButton;
    private LinearLayout googleSignInContainer;

    private GoogleSignInViewModel googleSignInViewModel;

    /**
     * Creates an intent of the LoginActivity with optional parameters
     * @param context context
     * @param entryPoint entry point
     * @return {@code Intent}
     */
    public static Intent createIntent(Context context,
                                                     LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint,
                                                     boolean showLegacy,
                                                     boolean showWebSso,
                                                     boolean showNativeSso,
                                                     boolean disableSignUp) {
        // The entry point is Serializable and the rest are booleans, matching how readIntentExtras
        // reads them back.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_ACCESS_FROM_SCREEN, entryPoint);
        intent.putExtra(EXTRA_SHOW_LEGACY_LOGIN, showLegacy);
        intent.putExtra(EXTRA_SHOW_WEB_SSO_LOGIN, showWebSso);
        intent.putExtra(EXTRA_SHOW_NATIVE_SSO_LOGIN, showNativeSso);
        intent.putExtra(EXTRA_DISABLE_SIGN_UP, disableSignUp);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is created before anything else because both the Google sign-in and the
        // external-login handlers delegate to it.
        googleSignInViewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);

        readIntentExtras();

        // Existing session and cached account are dropped before the views are built, so the
        // screen always starts signed out.
        clearSessionState();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Registered only on the two legacy fields, so view is always emailField or passwordField
        // here.
        if (hasFocus) {
            showKeyboardOnFocus(view);
        }
        updateHints();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fields are null when the legacy form is hidden; the saved email is what
        // setupLoginForm prefills on the next visit.
        if (loginEmailRepository != null && emailField != null) {
            loginEmailRepository.save(emailField.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the entry point is read back here; the display flags come again from the intent in
        // onCreate.
        entryPoint = (LoginScreenEntryPoint) savedInstanceState.getSerializable(EXTRA_ACCESS_FROM_SCREEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_ACCESS_FROM_SCREEN, entryPoint);
        outState.putBoolean(EXTRA_SHOW_NATIVE_SSO_LOGIN, showNativeSso);
        outState.putBoolean(EXTRA_SHOW_LEGACY_LOGIN, showLegacy);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fires on every start, including after returning from another screen, with the flow type
        // and the possibly null entry point.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(
                getFlowType(),
                entryPoint
        ));
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Submitting made the buttons unclickable, so they must be re-enabled or the user could
        // not retry.
        enableLoginButtons();
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText) {
            // Focusing the field puts the cursor where the error popup appears; non-EditText
            // failures fall back to a toast.
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        if (!ConnectivityUtils.isConnected(this)) {
            // The dialog click only re-enables the buttons; the user has to submit again.
            DialogUtils.showNoConnectionDialog(LoginActivity.this, (dialog, which) -> onNoConnectionDialogClick(dialog, which));
        } else {
            KeyboardUtils.hideKeyboard(LoginActivity.this);
            statusMessage.setText(R.string.login_progress_logging_in);
            setLoadingState(true);
            // The login request waits for a location fix and is sent from onLocationReady with
            // that position.
            LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LatLngListener) location -> onLocationReady(location));
        }
    }

    @Override
    protected void onCredentialRetrieved(@Nullable Credential credential) {
        super.onCredentialRetrieved(credential);
        // Only a non-empty credential id replaces the email text.
        if (credential != null && !TextUtils.isEmpty(credential.getId())) {
            emailField.setText(credential.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FORGOT_PASSWORD) {
            if (resultCode == RESULT_OK) {
                // Copies the flag into this activity's own intent so that isSmsSent, and through
                // it navigateToHome, can forward it later.
                getIntent().putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT",
                        data.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
            }
        } else if (requestCode == 17) {
            // 17 is the request code passed to the view model in startGoogleSignIn.
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);
        logger.error("onConnectionFailed()");
        if (result.hasResolution()) {
            try {
                // 9000 is passed as the request code for the resolution; if the intent cannot be
                // sent the failure is only logged.
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.error("onConnectionFailed() with error: " + result.getErrorCode());
        }
    }

    /**
     * Attached to both legacy fields, so any edit recomputes whether the submit buttons are
     * enabled.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        private Boolean isEmailFocused() {
            return emailField.hasFocus();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // resolveOrElse supplies FALSE as the fallback when focus can't be read.
            if (ObjectUtils.resolveOrElse(() -> isEmailFocused(), Boolean.FALSE)) {
                setSoftInputOnFocus(isLoginReady(), emailField);
            }
            boolean isEnabled = (emailField != null) && (passwordField != null) &&
                    (emailField.length() > 0) && (passwordField.length() > 0);
            toolbarButton.setContentDescription(isEnabled ? getString(R.string.next) :
                    getString(R.string.talkback_login_btn_login_disabled));
            setNextButtonEnabled(isEnabled);

            extraLoginButton.setEnabled(isEnabled);
            extraLoginButton.setContentDescription(isEnabled ? getString(R.string.talkback_login_btn_login_enabled) :
                    getString(R.string.talkback_login_btn_login_disabled));
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons stop accepting clicks until validation or the request finishes and
            // enableLoginButtons runs again.
            toolbarButton.setClickable(false);
            extraLoginButton.setClickable(false);
            validator.validate();
        }
    };

    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // The custom login IME action and IME_NULL (the Enter key) both submit; returning true
        // consumes the event.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            validator.validate();
            return true;
        }
        return false;
    }

    private void onForgotPasswordClick(View view) {
        navigateToForgotPassword();
    }

    private void onSignUpClick(View view) {
        if (!ConnectivityUtils.isConnected(this)) {
            // A null listener means dismissing the dialog does nothing else.
            DialogUtils.showNoConnectionDialog(this, null);
        } else {
            navigateToSignUp();
        }
    }

    private void initViews() {
        // The toolbar button must exist before setupLoginForm, which changes its visibility when
        // SSO options are shown.
        setupToolbarButton();
        setupLoginForm();
        setupGoogleSignIn();
        setSsoVisibility(showWebSso);
        setupSignUpLink();
    }

    private void onExistingUser(ExistingRiderAccount existingRiderAccount) {
        logger.debug("LoginActivity: onExistingUser " + existingRiderAccount);
        // The view model receives the session manager and email repository so it can store the
        // signed-in account before HomeActivity opens.
        googleSignInViewModel.onExistingUser(this, existingRiderAccount, sessionManager, loginEmailRepository);
        googleSignInViewModel.trackWebLoginSuccess(false, "manual", "IDM_GOOGLE", getFlowType());
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes the login screen and anything below it from the back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A pending proposal deeplink is carried over so HomeActivity can still act on it after
        // sign-in.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        startActivity(intent);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    private void onNewUser(NewRiderAccount newRiderAccount) {
        logger.debug("LoginActivity: onNewUser " + newRiderAccount);
        googleSignInViewModel.trackSignInSuccess(true, "manual", "IDM_GOOGLE", getFlowType(), "sso");
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("external_login_details_extra", newRiderAccount.getExternalLoginDetails());
        intent.putExtra("missing_details_message", newRiderAccount.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenEntryPoint.LoginScreen);
        intent.putExtra("overrideBlockSignup", newRiderAccount.getOverrideBlockSignup());
        // Prefills the sign-up form from the external account; the profile gets a fresh random
        // UUID string and an empty string in the sixth argument.
        ProfileDeeplink profileDeeplink = new ProfileDeeplink(newRiderAccount.getFirstName(),
                newRiderAccount.getLastName(),
                newRiderAccount.getPhoneNumber(),
                newRiderAccount.getEmail(),
                UUID.randomUUID().toString(), "", newRiderAccount.getCountryCode());

        intent.putExtra("profile_deeplink_extra", profileDeeplink);
        launchActivity(intent);
        // Finishing here means back from sign-up does not return to this login screen.
        finish();
    }

    private void requestLogin(LatLng currentLocation) {
        // Field values are read when the location arrives, not when the user tapped submit.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        AnalyticsLogger.logCustomEvent("manual_login_attempt_click");

        LoginRequest loginRequest = new LoginRequest(
                email,
                password,
                getAndroidDeviceId(),
                getAppVersion(),
                currentLocation,
                (LoginResponse response) -> handleLoginResponse(email, response),
                (APIError e) -> handleLoginError(e)
        );
        loginRequest.send();
    }

    private void showKeyboardOnFocus(@NonNull View view) {
        if (view.getId() == R.id.etEmail) {
            boolean isLoginReady = isLoginReady();
            // The keyboard opens automatically only for the email field, only while isLoginReady
            // holds, and only if the field allows soft input on focus.
            if(isLoginReady && view instanceof EditText && ((EditText) view).getShowSoftInputOnFocus()){
                showSoftKeyboard();
            }
        }
    }

    private void enableLoginButtons(){
        toolbarButton.setClickable(true);
        // Forces the toolbar button enabled regardless of the current field contents; the next
        // text change recomputes it.
        setNextButtonEnabled(true);
        extraLoginButton.setClickable(true);
    }

    private void setNextButtonEnabled(boolean isEnabled){
        toolbarButton.setEnabled(isEnabled);
        // Enabled uses grey100 text, disabled uses grey60.
        toolbarButton.setTextColor(ContextCompat.getColor(this, isEnabled ? R.color.color_grey100 : R.color.color_grey60));
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                if(extras.containsKey(EXTRA_ACCESS_FROM_SCREEN)){
                    entryPoint = (LoginScreenEntryPoint) getIntent().getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN);
                }

                if(extras.containsKey(EXTRA_SHOW_LEGACY_LOGIN)){
                    this.showLegacy = getIntent().getBooleanExtra(EXTRA_SHOW_LEGACY_LOGIN, false);
                }

                if(extras.containsKey(EXTRA_SHOW_WEB_SSO_LOGIN)) {
                    // Web SSO is suppressed for the otp flow even when requested; for example
                    // showWebSso=true with flow type "otp" yields false.
                    this.showWebSso = getIntent().getBooleanExtra(EXTRA_SHOW_WEB_SSO_LOGIN, false) && !getFlowType().equals("otp");
                }

                if(extras.containsKey(EXTRA_SHOW_NATIVE_SSO_LOGIN)){
                    this.showNativeSso = getIntent().getBooleanExtra(EXTRA_SHOW_NATIVE_SSO_LOGIN, false);
                }

                if(extras.containsKey(EXTRA_DISABLE_SIGN_UP)){
                    this.disableSignUp = getIntent().getBooleanExtra(EXTRA_DISABLE_SIGN_UP, false);
                }
            }
        }
    }

    private void showError(@Nullable via.rider.frontend.entity.ride.Error error) {
        // The view model shows the error dialog; a null error is passed straight through.
        googleSignInViewModel.onError(error, this, null);
    }

    private void showGoogleSignInError (){
        // Shows the configured login error message with no click listener.
        DialogUtils.showMessage(this, LoginUtils.createLoginConfig().getLoginErrorMessage(), null);
    }

    private void navigateToHome(String message) {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The server message is forwarded only when present.
        if (null != message) {
            intent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", message);
        }
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        // True only if ForgotPasswordActivity reported an SMS during this screen's lifetime.
        intent.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", isSmsSent());
        intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        startActivity(intent);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    /**
     * Joins the enabled options for analytics; all three give "email_password, google_sso, sso",
     * and only native SSO gives ", google_sso".
     */
    private String getVisibleAuthOptions() {
        StringBuilder stringBuilder = new StringBuilder();
        if (showLegacy) {
            stringBuilder.append("email_password");
        }
        if (showNativeSso) {
            stringBuilder.append(", google_sso");
        }
        if (showWebSso) {
            stringBuilder.append(", sso");
        }
        return stringBuilder.toString();
    }

    private void setupGoogleSignIn() {
        googleSignInContainer = findViewById(R.id.googleSignInContainer);
        if (!showNativeSso) {
            googleSignInContainer.setVisibility(View.GONE);
        } else {
            // When the Google button sits with the legacy form and no web SSO, it is pinned to the
            // top.
            if (isGoogleSsoOnly()) {
                googleSignInContainer.setGravity(Gravity.TOP);
            }
            findViewById(R.id.google_sign_in_button).setOnClickListener(view -> startGoogleSignIn(view));
            googleSignInContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setupLoginForm() {
        loginForm = findViewById(R.id.login_form);
        // Hidden legacy mode leaves every legacy field null, which the other methods rely on
        // through showLegacy checks.
        loginForm.setVisibility(showLegacy ? View.VISIBLE : View.GONE);
        
        findViewById(R.id.tvScreenSubTitle).setVisibility(showLegacy ? View.VISIBLE : View.GONE);
        
        if (showLegacy) {
            RelativeLayout loginTypesContainer = findViewById(R.id.loginTypesContainer);
            loginTypesContainer.setGravity(Gravity.TOP);
            loginForm.setVisibility(View.VISIBLE);

            emailLabel = findViewById(R.id.tvLabelEmail);
            passwordLabel = findViewById(R.id.tvLabelPassword);
            emailField = findViewById(R.id.etEmail);
            passwordField = findViewById(R.id.etPassword);
            emailField.setOnFocusChangeListener(this);
            passwordField.setOnFocusChangeListener(this);

            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                // Autofill is turned off for the email field on Android O and above.
                this.emailField.setAutoFillType(View.AUTOFILL_TYPE_NONE);
            }

            // Email prefill order: the intent extra first, then the last saved login email if the
            // extra is missing or empty.
            emailField.setText(getIntent().getStringExtra("via.rider.account.EMAIL"));
            if(emailField.getText().toString().isEmpty()) {
                emailField.setText(loginEmailRepository.getLastLoginEmail());
            }
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
            passwordField.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));

            // On API 16 and below the fields get explicit talkback descriptions.
            if (currentapiVersion <= 16) {
                emailField.setContentDescription(getResources().getString(R.string.talkback_login_email));
                passwordField.setContentDescription(getResources().getString(R.string.talkback_login_password));
            }

            statusMessage = findViewById(R.id.login_status_message);
            validator = new Validator(this);
            validator.setValidationListener(this);

            extraLoginButton = findViewById(R.id.btnExtraLogin);
            extraLoginButton.setOnClickListener(submitClickListener);

            // With any SSO option visible, the in-form button submits and the toolbar button stays
            // invisible but still holds its space.
            if (showNativeSso || showWebSso) {
                extraLoginButton.setVisibility(View.VISIBLE);
                toolbarButton.setVisibility(View.INVISIBLE);
            } else {
                extraLoginButton.setVisibility(View.GONE);
                toolbarButton.setVisibility(View.VISIBLE);
            }

            forgotPasswordLink = findViewById(R.id.forgot_password_link);
            forgotPasswordLink.setOnClickListener(view -> onForgotPasswordClick(view));

            emailField.addTextChangedListener(textWatcher);
            passwordField.addTextChangedListener(textWatcher);
        }
    }

    private void clearSessionState() {
        // Drops the stored session and account cache and resets the email-resent flag, so no
        // earlier user state survives.
        this.sessionManager.drop();
        this.accountCache.drop();
        AccountCacheHolder.getInstance().getEmailState().setEmailResent(false);
    }

    private void setupSignUpLink () {
        dontHaveAccountLink = findViewById(R.id.dont_have_account_link);
        dontHaveAccountLink.setOnClickListener(view -> onSignUpClick(view));
        // The link's visibility follows canSignUp, and setLoadingState re-applies the same rule
        // after loading.
        dontHaveAccountLink.setVisibility(canSignUp() ? View.VISIBLE : View.GONE);
    }
    private void setupToolbarButton() {
        toolbarButton = findViewById(R.id.toolbar_button);
        toolbarButton.setVisibility(showLegacy ? View.VISIBLE : View.INVISIBLE);
        toolbarButton.setText(getString(R.string.next));
        setNextButtonEnabled(false);
        if (showLegacy) {
            toolbarButton.setOnClickListener(submitClickListener);
            toolbarButton.setClickable(true);
        }
    }

    private boolean isEmailEmpty() {
        return TextUtils.isEmpty(getFieldText(emailField));
    }

    private boolean isGoogleSsoOnly (){
       // True only for legacy plus native Google with web SSO off.
       return showLegacy && showNativeSso && !showWebSso;
    }

    private boolean isSmsSent() {
        // Reads the flag that onActivityResult copied into this intent, defaulting to false.
        return getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false);
    }

    private boolean canSignUp(){
        // The disable extra wins; otherwise sign-up is allowed unless the configured sign-up type
        // is "otp", with TRUE as the fallback when the configuration can't be read.
        if (disableSignUp) {
            return false;
        }
        return ObjectUtils.resolveOrElse(() -> isSignUpTypeNotOtp(), Boolean.TRUE);
    }

    private void handleExternalLoginSuccess(ExternalLoginValidateResponse response) {
        logger.info("Login Activity: externalLoginValidateResponse: " + response);
        // A null response is logged and ignored here, leaving the loading state shown.
        if (response != null) {
            handleExternalLoginResponse(response);
        }
    }

    private Boolean isSignUpTypeNotOtp() {
        return !RiderConfigurationRepository.getInstance(this)
                .getSignUpConfigurations()
                .getSignUpType()
                .equals("otp");
    }

    private void handleExternalLoginError(APIError e) {
        logger.error("Login Activity: ExternalLoginValidateRequest error", e);
        // Restores the hidden inputs before showing the error dialog.
        setLoadingState(false);
        showErrorDialog(e, null);
    }

    private void handleExternalLoginResponse(ExternalLoginValidateResponse response) {
        if (response != null) {
            // An existing account takes precedence over a new one; if neither is present, the
            // response's error is shown.
            if (response.getExistingRiderAccount() != null) {
                onExistingUser(response.getExistingRiderAccount());
            } else if (response.getNewRiderAccount() != null) {
                onNewUser(response.getNewRiderAccount());
            } else {
                showError(response.getError());
            }
        } else {
            showError(null);
        }
    }

    private void startGoogleSignIn (View view) {
        // The web client key from the login configuration is needed so the sign-in result includes
        // an id token.
        String webClientKey = LoginUtils.createLoginConfig().getGoogleIntegration().getWebClientKey();
        googleSignInViewModel.startSignIn(this, webClientKey, 17);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (!TextUtils.isEmpty(account.getIdToken())) {
                // Only the token length is logged, never the token.
                logger.info("Login Activity: signInResult:idToken length: " + account.getIdToken().length());
                setLoadingState(true);
                // The Google id token is sent for server validation under the "IDM_GOOGLE"
                // provider with a null first argument.
                new ExternalLoginValidateRequest(null,
                        getAndroidDeviceId(),
                        getAppVersion(),
                        "IDM_GOOGLE",
                        account.getIdToken(),
                        (ExternalLoginValidateResponse response) -> handleExternalLoginSuccess(response),
                        (APIError e) -> handleExternalLoginError(e)).send();
            } else {
                // An empty token only gets logged; no dialog appears.
                logger.error("Login Activity: signInResult:idToken is empty");
            }
        } catch (ApiException e) {
            logger.info("Login Activity: signInResult:failed code=" + e.getStatusCode());
            // Only status code 12500 shows the login error message; other failure codes are only
            // logged.
            if(e.getStatusCode() == 12500){
                showGoogleSignInError();
            }
        }
    }

    private void navigateToSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        // Marks this as a regular sign-up started from login, not the external-login path used by
        // onNewUser.
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", true);
        intent.putExtra("is_idm_login_extra", false);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenEntryPoint.LoginScreen);
        launchActivity(intent);
    }

    private void navigateToForgotPassword() {
        AnalyticsLogger.logCustomEvent("signup_forgot_password_click",
                MParticle.EventType.Other);
        // The result comes back through REQUEST_CODE_FORGOT_PASSWORD in onActivityResult.
        launchActivityForResult(new Intent(this, ForgotPasswordActivity.class),
                REQUEST_CODE_FORGOT_PASSWORD);
    }

    @Override
    public void onApiClientConnected(Bundle savedInstanceState) {
        super.onApiClientConnected(savedInstanceState);

        // Once the API client connects, the current location is used to refresh the city with the
        // default timeout.
        LocationCallbackManager.getInstance().requestLocation(
            new LocationCallbackManager.LatLngListener() {
                @Override
                public void onLatLng(LatLng latLng) {
                    refreshCity(null,
                            new RequestFailureInvestigation(getClass(), "onApiClientConnected"),
                            true,
                            RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS,
                            latLng);
                }
            }
        );

    }

    @Override
    protected boolean isLoginReady() {
        // Adds the extra condition that the email field is empty, so the keyboard opens on focus
        // only before anything is typed.
        return super.isLoginReady() && isEmailEmpty();
    }

    @Override
    protected Map<String, String> getScreenAnalyticsParams() {
        Map<String, String> params = new ArrayMap<>();
        // Uses the same option string as getVisibleAuthOptions, so an absent legacy form produces
        // a leading comma.
        params.put("visible_auth_options", getVisibleAuthOptions());
        params.put("access_from_screen", AccessFromScreenEnum.Login.getValue());
        params.put("flow_type", getFlowType());
        return params;
    }

    private void updateHints() {
        // A label shows once its field has text or focus; a field's hint is blanked while focused
        // so it doesn't duplicate the label.
        emailLabel.setVisibility(emailField.getText().length() > 0 || emailField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        passwordLabel.setVisibility(passwordField.getText().length() > 0 || passwordField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        emailField.setHint(emailField.hasFocus() ? "" : getString(R.string.prompt_email));
        passwordField.setHint(passwordField.hasFocus() ? "" : getString(R.string.prompt_password));
    }

    private void onNoConnectionDialogClick(DialogInterface dialogInterface, int id) {
        enableLoginButtons();
    }

    private void onErrorDialogClick(DialogInterface dialogInterface, int id) {
        enableLoginButtons();
    }

    private void setLoadingState(boolean isLoading) {
        if (showLegacy) {
            findViewById(R.id.login_form).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        // The SSO button is toggled only when the extra login button is visible.
        if (showWebSso && findViewById(R.id.btnExtraLogin).getVisibility() == View.VISIBLE) {
            ssoButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        if (showNativeSso) {
            googleSignInContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        
        // The sign-up link is always hidden while loading and shown afterwards only if canSignUp
        // allows it.
        if (isLoading) {
            dontHaveAccountLink.setVisibility(View.GONE);
        } else {
            dontHaveAccountLink.setVisibility(canSignUp() ? View.VISIBLE : View.GONE);
        }

        // login_status is the progress area whose text onValidationSucceeded sets.
        findViewById(R.id.login_status).setVisibility(isLoading ? View.VISIBLE : View.GONE);

    }

    private void onPasswordRetryClick(DialogInterface dialogInterface, int id) {
        enableLoginButtons();
        // After an authentication failure the password is cleared and focused so it can be
        // retyped.
        passwordField.getText().clear();
        passwordField.requestFocus();
        KeyboardUtils.showKeyboard(LoginActivity.this);
    }

    private void onRetryDialogClick(DialogInterface dialogInterface, int id) {
        enableLoginButtons();
    }

    private void onLocationReady(LatLng latLng) {
        // Runs when LocationCallbackManager delivers a position; this is what sends the password
        // login.
        requestLogin(latLng);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected int getBackContentDescriptionRes() {
        return R.string.talkback_back_to_login_signup;
    }

    private void handleLoginError(final APIError e){
        setLoadingState(false);
        try {
            // throwApiError rethrows the error as its typed exception so the catch blocks below
            // can branch on it; AuthError is checked first.
            throwApiError(e, AccessFromScreenEnum.Login);
        } catch (AuthError exception) {
            // Authentication failures show the server message and, on click, clear the password
            // for a retry.
            DialogUtils.showMessage(LoginActivity.this, e.getMessage(), (dialog, which) -> onPasswordRetryClick(dialog, which));
        } catch (APIError exception) {
            logger.error("LoginActivity.requestLogin.onErrorResponse APIError: " + exception.getClass().toString() + " + e.getMessage(): " + exception.getMessage());

            // An announcement, if the handler shows one, replaces the generic dialog, and both its
            // outcomes re-enable the buttons.
            if (!AnnouncementHandler.showErrorAnnouncementWithListener(this, exception, new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onConfirmed() {
                    enableLoginButtons();
                }

                @Override
                public void onCancelled() {
                    enableLoginButtons();
                }
            })) {
                showErrorDialog(exception, (dialog, which) -> onErrorDialogClick(dialog, which));
            }
        } catch (Throwable throwable) {
            // Any other throwable only re-enables the buttons, with no dialog.
            enableLoginButtons();
        }
    }

    private void handleLoginResponse(final String email, final LoginResponse response) {
        // A missing response or missing WhoAmI is treated as a server error and restores the form.
        if (null == response || null == response.getWhoAmI()) {
            logger.error("LoginActivity.requestLogin.onErrorResponse response.getWhoAmI() is null ");
            setLoadingState(false);
            DialogUtils.showMessage(this, getString(R.string.error_server), (dialog, which) -> onErrorDialogClick(dialog, which));
        } else {
            // The rider id falls back to 0 if it can't be read, and the auth token may be null.
            final Long riderId = ObjectUtils.resolveOrElse(() -> response.getWhoAmI().getId(), 0L);
            final String auth = ObjectUtils.resolveOrNull(() -> response.getWhoAmI().getAuthToken());

            MParticleUtils.logLogin(this, MParticleLoginType.SIGNIN, email, riderId.toString(), "login_screen");
            if (AppThemeManager.config.isAppsFlyerEnabled()) {
                // The customer user id is the rider id as a string; for example id 42 becomes
                // "42".
                AppsFlyerLib.getInstance().setCustomerUserId(riderId + "");
            }

            // A help-info record is created once per rider, starting with the surcharge-threshold
            // notice not yet shown.
            if (userHelpInfoRepository.getUserHelpInfoById(riderId) == null) {
                SerializableUserHelpInfo slRiderInfo = new SerializableUserHelpInfo(riderId);
                slRiderInfo.setWaiveSurchargeThresholdShown(false);
                userHelpInfoRepository.add(slRiderInfo);
            }

            // Credentials are saved and the email recorded as a non-IDM login before navigating,
            // so HomeActivity starts signed in.
            sessionManager.saveCredentials(riderId, auth);
            loginEmailRepository.setIsIdmLogin(false);
            loginEmailRepository.save(email);

            navigateToHome(response.getMessage());

            // Analytics user ids are set after starting HomeActivity; Leanplum also forces a
            // content refresh for the new user.
            if (AppThemeManager.Leanplum.isActive()) {
                Leanplum.setUserId(String.valueOf(riderId));
                logger.debug("requestLogin() Leanplum.setUserId(" + riderId + ")");
                Leanplum.forceContentUpdate();
            }
            if (AppThemeManager.config.isFirebaseEnabled()) {
                FirebaseAnalytics.getInstance(this).setUserId(String.valueOf(riderId));
                logger.debug("requestLogin() FirebaseAnalytics.setUserId(" + riderId + ")");
            }
        }
    }
}

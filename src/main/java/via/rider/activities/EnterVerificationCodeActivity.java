/*
 * Runs the phone-verification screen: it shows the number passed in the intent, takes the code the
 * rider types, sends it to the server and then moves on according to the verification flow. In the
 * create-profile flow it adds a payment method or creates the account, then opens the map. In the
 * edit-profile flow it updates the profile and returns a result to the caller. For OTP sign-up it
 * either logs in an existing user or opens sign-up. A bottom sheet offers resend, call, support
 * and cancel, and resend stays disabled during a 30-second countdown. Some responses add a web
 * verification step whose result comes back through a broadcast receiver. The progress layout's
 * visibility also serves as the busy flag that stops duplicate submissions.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import bubble.dan.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.ButtonClickAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.SignupCompletedAnalyticsLog;
import via.rider.analytics.logs.authentication.SmsVerificationSentAnalyticsLog;
import via.rider.analytics.logs.authentication.VerificationAttemptAnalyticsLog;
import via.rider.listeners.CardFlowCallback;
import via.rider.listeners.ProgressListener;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.components.support.EnterVerificationBottomSupportSheet;
import via.rider.components.verification.InputCodeView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.entity.weblogin.LoginResponse2;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.SendVerificationCodeRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.request.VerifyCodeRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.AppThemeManager;
import via.rider.managers.AppPreferences;
import via.rider.managers.CallbackRegistry;
import via.rider.model.MParticleLoginType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.viewModel.AccountViewModel;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.navigation.CardEditRequestBuilder;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;
import via.rider.util.AddressMatcher;
import via.rider.util.AnnouncementHandler;
import via.rider.util.CityUpdateUtils;
import via.rider.util.DialogUtils;
import via.rider.util.DisplayInfo;
import via.rider.util.LocationCallbackManager;
import via.rider.util.LocationUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.RideFeedbackUtils;
import via.rider.util.TextDirectionUtils;
import via.rider.util.TypefaceUtils;
import via.rider.util.login.LoginUtils;

/**
 * Activity that allows user to enter the verification code in order to verify
 * his phone number
 */
public class EnterVerificationCodeActivity extends BaseRiderActivity implements View.OnClickListener, InputCodeView.CodeEnteredListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(EnterVerificationCodeActivity.class);
    /**
     * Source of the code sent by submitCode. Nearly every error-dialog dismissal clears it so the
     * rider can type again.
     */
    private InputCodeView codeInputView;
    private LinearLayout resendCodeLayout;
    /**
     * Bottom sheet whose buttons (resend, call me, contact support, cancel) report clicks to
     * onClick, because this activity is set as its listener. The countdown writes its timer text
     * and resend-enabled state here.
     */
    private EnterVerificationBottomSupportSheet supportSheet;
    /**
     * Besides showing progress, its visibility is checked by submitCode, which sends no new verify
     * request while it is visible.
     */
    private RelativeLayout progressLayout;
    /**
     * Receives the permission results forwarded from onRequestPermissionsResult.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Starts as the "triggered_by_rider" intent extra (false if absent) and becomes true after a
     * successful resend. It is reported in every verification-attempt analytics event.
     */
    private boolean triggeredByRider;
    /**
     * Channel used for the last code request, SMS by default and CALL after "call me". It is saved
     * and restored across instance state so analytics after a configuration change still report
     * the right channel.
     */
    private VerificationType verificationType = VerificationType.SMS;
    private CustomButton loginWithPasswordButton;

    /**
     * Receives the web verification result. It is registered just before WebVerificationActivity
     * is launched and unregistered in onActivityResult for request code 50.
     */
    private BroadcastReceiver verificationResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the verification response and the phone details must be present; a broadcast
            // missing either one is ignored.
            if (null != intent && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE") && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS")) {
                webVerificationCompleted = true;
                // Continues on the same path as a verification that needed no web step, using the
                // response and phone details sent back by the web screen.
                onPhoneVerified((VerificationResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE"), (PhoneDetails) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"));
            }
        }
    };

    /**
     * Sets up the code field from remote configuration: getCodeLengthOrDefault gives the length (4
     * when unset or 0), and numeric entry falls back to true. The field is focused so typing can
     * start at once, and the header shows the E.164 number.
     */
    private void initCodeInput() {
        codeInputView = findViewById(R.id.inputCodeView);
        codeInputView.setCodeEnteredListener(this);
        codeInputView.configure(getCodeLengthOrDefault(), ObjectUtils.resolveOrElse(this::isNumericCode, true));
        codeInputView.focus();
        resendCodeLayout = (LinearLayout) findViewById(R.id.llResendCode);
        resendCodeLayout.setOnClickListener(this);
        // Shows an empty number when the intent carries no phone details, because
        // getPhoneNumberE164 falls back to "".
        showPhoneNumber(getPhoneNumberE164());
    }

    private void initProgressLayout() {
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
    }

    /**
     * Every network step turns this on before sending and its callbacks turn it off. Because
     * submitCode checks the visibility, leaving it on also blocks new code submissions.
     */
    public void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Partial edits are ignored. Only a complete code triggers submission, and the toolbar button
     * offers the same submit manually.
     */
    @Override
    public void onCodeEntered(String code, boolean isComplete) {
        // Submit automatically once the whole code was typed
        if (isComplete) {
            submitCode();
        }
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * progressLayout is looked up first because handlers started by later steps call
     * setProgressVisible. initSupportSheet starts the first resend countdown as the screen opens.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressLayout();
        initCodeInput();
        initSupportSheet();
        setupLoginWithPasswordButton();
        readTriggeredByRider();
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_verification_code;
    }

    /**
     * Passes results to the superclass and then to permissionHelper, so both see every result.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Restores the saved verification channel only when the key exists, so a bundle without it
     * keeps the SMS default.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("verification_type")) {
            verificationType = (VerificationType) savedInstanceState.getSerializable("verification_type");
        }
    }

    /**
     * Stores the channel before the superclass saves its own state; onRestoreInstanceState reads
     * it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("verification_type", verificationType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Tags each sheet button click with the current flow and analytics source.
     */
    private void trackButtonClick(String eventType) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new ButtonClickAnalyticsLog(eventType, getVerificationFlow(), getAnalyticsSource()));
    }

    /**
     * Records the requested channel before the connectivity check, so an offline attempt still
     * changes what later analytics report. Test mode sends nothing; it only clears the input and
     * restarts the 30 s countdown. Without phone details the method does nothing, and the sign-up
     * type sent to the server falls back to "email_password".
     */
    private void requestNewCode(final VerificationType verificationType) {
        this.verificationType = verificationType;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        final PhoneDetails phoneDetails = getPhoneDetails();
        if (AppThemeManager.testMode.isEnabled()) {
            LOG.debug("SMSVerification: fake verification mechanism");
            clearCodeInput();
            startResendTimer(30000L);
        } else if (phoneDetails != null) {
            // Progress is hidden again by onNewCodeResponse or onNewCodeRequestError.
            setProgressVisible(true);
            final SendVerificationCodeRequest sendVerificationCodeRequest = new SendVerificationCodeRequest(sessionManager.getCredentials().orElse(null), phoneDetails.getE164Format(),
                    phoneDetails.getCountryPhoneCode(), verificationType, getCityId(), getClientDetails(), response -> onNewCodeResponse(verificationType, response),
                    error -> onNewCodeRequestError(phoneDetails, error), ObjectUtils.resolveOrElse(this::getSignUpType, "email_password"));
            sendVerificationCodeRequest.send();
        }
    }

    /**
     * A visible support sheet takes the back press, so the first press closes the sheet and only
     * the next one leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (supportSheet.isShowing()) {
            supportSheet.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles clicks from this screen's own views and from the support sheet buttons, since both
     * use this activity as their listener.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.llResendCode:
                KeyboardUtils.hideKeyboard(this);
                LOG.debug("SMSVerification: show resend bottom popup");
                // The 200 ms delay gives the keyboard time to close before the sheet slides in.
                new Handler().postDelayed(this::showResendOptions, 200L);
                break;
            case R.id.resendCode:
                LOG.debug("SMSVerification: click on resend code btn");
                trackButtonClick("resend_code");
                supportSheet.hide();
                // Each sheet option hides the sheet before acting, so the rider can see the
                // progress or dialog that follows.
                requestNewCode(VerificationType.SMS);
                break;
            case R.id.callMe:
                LOG.debug("SMSVerification: click on give a call btn");
                trackButtonClick("call_me");
                supportSheet.hide();
                requestNewCode(VerificationType.CALL);
                break;
            case R.id.contactSupport:
                LOG.debug("SMSVerification: click contact support btn");
                trackButtonClick("contact_support");
                supportSheet.hide();
                contactSupportByEmail();
                break;
            case R.id.cancelButton:
                LOG.debug("SMSVerification: click on cancel btn ");
                trackButtonClick("cancel");
                supportSheet.hide();
                break;
            case R.id.toolbar_button:
                LOG.debug("SMSVerification: click next btn");
                // Same submission as auto-submit; submitCode's progress check stops a second
                // request while the first is in flight.
                submitCode();
                break;
            case R.id.tvLoginWithPassword:
                LOG.debug("SMSVerification: click on login");
                // Hands the progress layout to the login helper so it can show progress on this
                // screen.
                LoginUtils.openLoginPage(this, progressLayout, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SmsVerification);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a map intent that clears the task, adding only the message extras that are non-empty
     * plus an after-signup flag that is always true. The launch itself waits for a location fix,
     * which openMapAfterSignup attaches.
     */
    private void startMapActivity(String welcomeMessage, String wavMessage, String wavAppWebUrl, String wavAppPackage, Announcement emailVerificationAnnouncement, BaseActivity2 baseActivity) {
        Intent intentMapActivity = new Intent(this, AppPreferences.getInstance(this).getMapActivityClass());
        intentMapActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(welcomeMessage)) {
            intentMapActivity.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeMessage);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            intentMapActivity.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(wavAppWebUrl)) {
            intentMapActivity.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavAppWebUrl);
        }
        if (!TextUtils.isEmpty(wavAppPackage)) {
            intentMapActivity.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);
        }
        if (emailVerificationAnnouncement != null) {
            intentMapActivity.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", emailVerificationAnnouncement);
        }
        intentMapActivity.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);

        // Launching is deferred to the location callback, so the map opens only after
        // LocationCallbackManager delivers a location.
        LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LocationListener) location ->
                openMapAfterSignup(baseActivity, intentMapActivity, location));
    }

    /**
     * Attaches the location with the provider from BaseActivity2, launches the map, and finishes
     * both this screen and the given activity. When baseActivity is this screen, isFinishing is
     * already true after the first finish, so finish is not called twice.
     */
    private void openMapAfterSignup(BaseActivity2 baseActivity, Intent intentMapActivity, Location location) {
        LocationUtils.attachLocation(intentMapActivity, location, BaseActivity2.getLocationProvider());
        baseActivity.launchActivity(intentMapActivity, true);
        if (!isFinishing()) {
            finish();
        }
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.finish();
        }
    }

    /**
     * OTP sign-up path for a rider the server already knows. The view model sets up the session
     * from the returned WhoAmI, and a sign-in success event is tracked with fixed labels for this
     * screen. The map then opens with no welcome messages.
     */
    private void loginExistingUser(LoginResponse2 loginResponse) {
        LOG.debug("LoginActivity: onExistingUser " + loginResponse);
        final GoogleSignInViewModel loginViewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
        loginViewModel.onExistingUser(EnterVerificationCodeActivity.this, loginResponse, sessionManager, loginEmailRepository);
        loginViewModel.trackSignInSuccess(false, MParticleLoginType.SIGNIN.getValue(), "IDM_GOOGLE", getAnalyticsSessionId(), "phone_number_screen");


        getRiderConfiguration().setNBUIConfigurations();
        AppPreferences.getInstance(this).getMapActivityClass();
        // With the trip state machine enabled, a separate location request updates the rider's
        // city. It runs alongside the location request made by startMapActivity.
        if (AppPreferences.getInstance(getApplicationContext()).isTripStateMachineEnabled()) {
            LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LatLngListener) latLng -> {
                updateCityFromLocation(latLng);
            });
        }
        startMapActivity(null, null, null, null, null, this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                  @Nullable final Intent data) {
        // Request code 50 matches the launch of WebVerificationActivity in
        // onWebVerificationResponse. The receiver is removed whatever the result. A cancel closes
        // this screen as well, while a success is delivered through the broadcast.
        if (requestCode == 50) {
            WebVerificationActivity.unregisterResultReceiver(this, verificationResultReceiver);
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the first resend countdown at screen creation, so resend stays disabled for the
     * first 30 seconds.
     */
    private void initSupportSheet() {
        supportSheet = findViewById(R.id.bottomSupportSheetContainer);
        supportSheet.setOnClickListener(this);
        startResendTimer(30000L);
    }

    /**
     * Configuration readers. Each caller wraps them in ObjectUtils.resolveOrElse with a fallback
     * value.
     */
    private String getSignUpType() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType();
    }

    private Boolean isNumericCode() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().isNumericCode();
    }

    private Integer getCodeLength() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().getCodeLength();
    }

    /**
     * True only when the configured sign-up type is exactly "otp". That switches onPhoneVerified
     * to the login-or-sign-up branching.
     */
    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private Boolean isLoginByUsernameEnabled() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().isEnableLoginByUsername();
    }

    private Boolean isWebPaymentProcessorConfigured() {
        return getRiderConfiguration().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Edit-profile path: sends the new profile with the current identity and city.
     * onProfilePhoneUpdated or onProfileUpdateFailed ends the request.
     */
    private void updateProfilePhone(RiderProfile riderProfile) {
        setProgressVisible(true);
        new UpdateProfileRequest(
                getWhoAmI(),
                getCityId(),
                riderProfile,
                getClientDetails(),
                this::onProfilePhoneUpdated,
                this::onProfileUpdateFailed).send();
    }

    /**
     * Starts server connection and shows dialog
     */
    private void submitCode() {
        // Offline, a dialog is shown and no code is sent; the typed code stays in the field.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        final PhoneDetails phoneDetails = getPhoneDetails();

        // Test mode accepts only the code "1234". On a match it stores the phone as verified,
        // records analytics and continues exactly like a real success. A wrong code shows an error
        // whose dismissal clears the field. Without phone details nothing happens.
        if (AppThemeManager.testMode.isEnabled()) {
            LOG.debug("SMSVerification: fake verification mechanism");
            if (phoneDetails != null) {
                if (codeInputView.getCode().equals("1234")) {
                    ViaRiderApplication.getInstance().getVerifiedPhonesRepository().storePhoneNumber(phoneDetails.getE164Format());
                    trackVerificationAttempt(true, verificationType, true);
                    trackSignupCompleted(true);

                    proceedAfterVerification();

                } else {
                    DialogUtils.showErrorDialog(this, getString(R.string.verify_phone_fake_error_msg),
                            (dialog, which) -> onFakeCodeErrorDismissed(dialog, which));
                }
            }
        } else if (progressLayout.getVisibility() != View.VISIBLE && phoneDetails != null) {
            setProgressVisible(true);
            final VerifyCodeRequest verifyCodeRequest =
                    new VerifyCodeRequest(sessionManager.getCredentials().orElse(null), phoneDetails.getE164Format(), phoneDetails.getCountryPhoneCode(),codeInputView.getCode(),
                            getCityId(), getClientDetails(), response -> onVerificationResponse(phoneDetails, response),
                            error -> onVerificationError(phoneDetails, error), getAnalyticsSessionId());
            verifyCodeRequest.send();
        }
    }

    /**
     * Picks the step after successful verification. In the create-profile flow a billing type
     * other than NONE leads to payment: with a web payment processor, a web payment session is
     * requested with stage "add_payment_method", and a failure falls back to the native screen;
     * otherwise the native add-payment screen opens directly. With no billing the account is
     * created at the current location. The edit-profile flow needs the updated-rider-info extra.
     * Any other flow, including null, does nothing here.
     */
    private void proceedAfterVerification() {
        if (PhoneVerificationFlow.CREATE_PROFILE.equals(getVerificationFlow())){
            if (getBillingType() != null && !getBillingType().equals(BillingType.NONE)) {
                if (ObjectUtils.resolveOrElse(this::isWebPaymentProcessorConfigured, false)) {
                    setProgressVisible(true);
                    new AddPaymentMethodRequest(getClientDetails(), null, getCityId(), "add_payment_method",
                            LocaleUtils.getLocale(this), null, error -> onPhoneVerifiedError(error),
                            response -> onBillingWebResponse(response)).send();
                } else {
                    openAddPaymentMethod();
                }
            } else {
                // Account creation waits for a location fix so the request can carry the rider's
                // position.
                LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LocationListener) this::onLocationForVerification);
            }
        } else if (PhoneVerificationFlow.EDIT_PROFILE.equals(getVerificationFlow()) &&
                getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO")) {
            updateProfilePhone((RiderProfile) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO"));
        }
    }

    /**
     * Sends the typed code, the trigger flag, the channel and whether a session exists along with
     * the success flag.
     */
    private void trackVerificationAttempt(final boolean success, final VerificationType verificationType, final boolean isWebPaymentProcessor) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new VerificationAttemptAnalyticsLog(success,
                triggeredByRider, getVerificationFlow(), codeInputView.getCode(), getAnalyticsSource(), verificationType,
                isWebPaymentProcessor, sessionManager.getCredentials().isPresent()));
    }

    /**
     * Saves the returned profile, caches it only when night mode is on, refreshes views and
     * notifies listeners. It then returns RESULT_OK with the server message and any announcement
     * for the caller to show, and closes the screen.
     */
    private void onProfilePhoneUpdated(UpdateProfileResponse response) {
        LOG.debug("SMSVerification: phone number updated");

        saveRiderProfile(response.getRiderProfile());

        if (AppThemeManager.INSTANCE.isNightModeEnabled()) {
            cacheRiderProfile(response.getRiderProfile());
        }

        updateRiderProfileViews(response.getRiderProfile());

        notifyRiderProfileChanged(response.getRiderProfile());

        final Intent intent = new Intent();
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
        if (response.getAnnouncement() != null) {
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
        }
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Hides progress and shows the error but keeps the screen open, so the rider can try again.
     */
    private void onProfileUpdateFailed(final APIError error) {
        LOG.debug("SMSVerification: phone number was not updated");

        // Remove progress bar
        setProgressVisible(false);
        showErrorDialog(error, null);
    }

    /**
     * Dismissal handlers for the various error dialogs. Except for the illegal-phone cases, each
     * one just clears the code field.
     */
    private void onResendDialogDismissed(final DialogInterface dialog, final int i) {
        clearCodeInput();
    }

    private void onNewCodeErrorDismissed(final DialogInterface dialog, final int which) {
        clearCodeInput();
    }

    /**
     * Reached only from the PhoneVerificationUserError catch in onNewCodeRequestError, so the cast
     * matches. A null flag counts as false. Only an illegal phone closes the screen, and unlike
     * onUserErrorDismissed the field is not cleared otherwise.
     */
    private void onIllegalPhoneDismissed(final APIError error, final DialogInterface dialog, final int which) {
        PhoneVerificationUserError phoneVerificationUserError = (PhoneVerificationUserError) error;
        if (phoneVerificationUserError.isIllegalPhone() != null && phoneVerificationUserError.isIllegalPhone()) {
            finish();
        }
    }

    private void onDialogDismissed(final DialogInterface dialog, final int which) {
        clearCodeInput();
    }

    private void onUserDialogDismissed(final DialogInterface dialog, final int which) {
        clearCodeInput();
    }

    /**
     * Reached only from the instanceof PhoneVerificationUserError branch of onVerificationError.
     * An illegal phone closes the screen, while any other user error clears the field for another
     * try.
     */
    private void onUserErrorDismissed(APIError e, final DialogInterface dialog, final int which) {
        PhoneVerificationUserError phoneVerificationUserError = (PhoneVerificationUserError) e;
        if (phoneVerificationUserError.isIllegalPhone() != null && phoneVerificationUserError.isIllegalPhone()) {
            finish();
        } else {
            clearCodeInput();
        }
    }

    private void onGenericErrorDismissed(final DialogInterface dialog, final int which) {
        clearCodeInput();
    }

    private void onUnknownErrorDismissed(final DialogInterface dialog, final int which) {
        clearCodeInput();
    }

    private void onFakeCodeErrorDismissed(final DialogInterface dialog, int which) {
        clearCodeInput();
    }

    private void onUpdateErrorDismissed(final DialogInterface dialog, final int which) {
        clearCodeInput();
    }

    /**
     * Sends the account-creation request for the given activity, which is either this screen or
     * the activity that finished the card flow. Offline, the no-connection dialog appears on that
     * activity and the method returns without hiding the progress view it was given.
     */
    private void checkAccountAvailability(BaseActivity2 baseActivity2, RiderInfo riderInfo, LatLng latLng, final View progress, final String webPaymentExperiments, boolean isWebPaymentProcessor, boolean isSignUpNotDashboard) {
        if (!ConnectivityUtils.isConnected(baseActivity2)) {
            DialogUtils.showNoConnectionDialog(baseActivity2, null);
            return;
        }
        // The failure investigation names this class and "onAccountAvailable" for request-failure
        // tracking.
        new CreateAccountRequest(riderInfo, baseActivity2.getWhoAmI(), baseActivity2.getCityId(), latLng,
                response -> onAccountAvailable(baseActivity2, progress, webPaymentExperiments, isWebPaymentProcessor, isSignUpNotDashboard, response),
                error -> onAccountAvailableFailed(baseActivity2, progress, isWebPaymentProcessor, isSignUpNotDashboard, error), getAnalyticsSessionId())
                .setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onAccountAvailable")).send();
    }

    private void onAccountAvailable(BaseActivity2 baseActivity2, final View progress, final String rampUpPaymentExperiments, boolean isWebPaymentProcessor, boolean isSignUpNotDashboard, CreateAccountResponse response) {
        handleAccountCreated(baseActivity2, response, progress, rampUpPaymentExperiments, isWebPaymentProcessor,isSignUpNotDashboard);
    }

    /**
     * Records a billing analytics event, then lets AccountViewModel store the new account. The map
     * opens only after the account and service area fetch completes. The event type depends on the
     * inputs: a non-empty experiments string uses the variant with a screen value; otherwise an
     * event is sent only when the rider info carries a payment method.
     */
    private void handleAccountCreated(BaseActivity2 baseActivity2, CreateAccountResponse response, final View progress, final String webPaymentExperiments, boolean isWebPaymentProcessor, boolean isSignUpNotDashboard) {
        RiderInfo riderInfo = getRiderInfo(baseActivity2);
        // Any missing link in the chain (payment method, card details, viewable details) yields
        // false instead of an exception.
        Boolean isCommuterBenefit = ObjectUtils.resolveOrElse(() -> riderInfo.getPaymentMethodForInit().getCreditCardDetails() != null && riderInfo.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null &&
                riderInfo.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false);

        if (!TextUtils.isEmpty(webPaymentExperiments)) {
            trackBillingSuccessWithInit(isWebPaymentProcessor, isCommuterBenefit, "Success",
                    "onSuccess", "", "", isSignUpNotDashboard, webPaymentExperiments, ObjectUtils.resolveOrNull(riderInfo::getPaymentMethodForInit));
        } else if (riderInfo != null && riderInfo.getPaymentMethodForInit() != null) {
            // An empty or missing voucher code is reported as "".
            trackBillingSuccess(isWebPaymentProcessor, ObjectUtils.resolveOrNull(() -> !TextUtils.isEmpty(riderInfo.getPaymentMethodForInit().getVoucherCode()) ? riderInfo.getPaymentMethodForInit().getVoucherCode() : ""), isCommuterBenefit,
                    "Success", ObjectUtils.resolveOrElse(riderInfo::getPaymentMethodForInit, null), "onSuccess", "", "", isSignUpNotDashboard);
        }

        final AccountViewModel viewModel = new ViewModelProvider(this).get(AccountViewModel.class);

        viewModel.onCreateAccountResponse(this, response, sessionManager, userHelpInfoRepository, loginEmailRepository, getIntent(), LOG, userPhotoRepository);
        // The map launch is chained to the end of this fetch, so it waits until account data and
        // service area have been loaded.
        viewModel.fetchAccountAndServiceArea(getWhoAmI(), getCityId(), getClientDetails(), LOG, canWmi -> onAccountOnboarded(response, baseActivity2, progress, canWmi));
    }

    /**
     * The accessibility-vehicle message prefers getMessageForWav and falls back to getWavMessage
     * when the former is empty. Progress is hidden after the launch is requested.
     */
    private void onAccountOnboarded(final CreateAccountResponse response, BaseActivity2 baseActivity2, View progress, Pair wmiAndCsa) {
        startMapActivity(response.getMessage(), TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav(), response.getWebLink(), response.getAppLink(), response.getEmailVerificationAnnouncement(), baseActivity2);
        progress.setVisibility(View.GONE);
    }

    private void onAccountAvailableFailed(BaseActivity2 baseActivity2, final View progressLayout, boolean isWebPaymentProcessor, boolean isSignUpNotDashboard, final APIError e) {
        handleAccountFailed(baseActivity2, e, progressLayout, isWebPaymentProcessor, isSignUpNotDashboard);
    }

    /**
     * Reads the voucher from the given activity's rider info; its caller wraps this in
     * resolveOrElse, giving "" when any part is missing.
     */
    private String getVoucherCode(BaseActivity2 baseActivity2) {
        return getRiderInfo(baseActivity2).getPaymentMethodForInit().getVoucherCode();
    }

    private PaymentMethodForInit getPaymentMethodForInit(BaseActivity2 baseActivity2) {
        return getRiderInfo(baseActivity2).getPaymentMethodForInit();
    }

    /**
     * Even on failure, a billing event is tracked when a payment method exists, tagged "onError"
     * with request type "server" and the frontend error code. The failure is also logged as a
     * custom property, progress is hidden, and the error appears on the given activity.
     */
    private void handleAccountFailed(BaseActivity2 baseActivity2, final APIError e, final View progressLayout, boolean isWebPaymentProcessor, boolean isSignUpNotDashboard) {
        String voucherCode = ObjectUtils.resolveOrElse(() -> getVoucherCode(baseActivity2), "");

        if (getRiderInfo(baseActivity2) != null && getRiderInfo(baseActivity2).getPaymentMethodForInit() != null) {
            trackBillingSuccess(isWebPaymentProcessor, !TextUtils.isEmpty(voucherCode) ? voucherCode : "", getRiderInfo(baseActivity2).getPaymentMethodForInit().getCreditCardDetails() != null &&
                            getRiderInfo(baseActivity2).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null &&
                            getRiderInfo(baseActivity2).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(),
                    "Success", ObjectUtils.resolveOrElse(() ->
                            getPaymentMethodForInit(baseActivity2), null), "onError", "server", e.getFrontendError(), isSignUpNotDashboard);
        }

        AnalyticsLogger.logCustomProperty("Sign up failed", "error", e.getMessage());
        progressLayout.setVisibility(View.GONE);
        baseActivity2.showErrorDialog(e, null);
    }

    /**
     * Reads rider info from the given activity's intent rather than this screen's, which matters
     * when the card-flow activity is passed in. Returns null when the extra is absent.
     */
    private RiderInfo getRiderInfo(BaseActivity2 baseActivity2) {
        if (baseActivity2.getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")) {
            return (RiderInfo) baseActivity2.getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
        }

        return null;
    }

    private void clearCodeInput() {
        codeInputView.clear();
    }

    /**
     * A missing intent, missing extras or missing key leaves triggeredByRider false.
     */
    private void readTriggeredByRider() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                triggeredByRider = extras.getBoolean("triggered_by_rider", false);
            }
        }
    }

    /**
     * Shows Phone Number
     *
     * @param phoneNumber The phone number will be displayed
     */
    private void showPhoneNumber(final String phoneNumber) {
        // Only the hash is logged, so the number itself does not appear in logs.
        LOG.debug("SMSVerification: setPhoneNumber: " + phoneNumber.hashCode());

        final String header;
        // For right-to-left layouts the leading "+" is moved to the end so it displays correctly,
        // e.g. "+123" becomes "123+".
        if (TextDirectionUtils.isRtlEnabled(getBaseContext())) {
            String reversedPhoneNumber = phoneNumber.substring(1).concat("+");
            header = getString(R.string.enter_code_header_text, reversedPhoneNumber);
        } else {
            header = getString(R.string.enter_code_header_text, phoneNumber);
        }
        final CustomTextView headerTextView = findViewById(R.id.tvScreenSubTitle);
        headerTextView.setText(header);
    }

    /**
     * Returns null without the extra. Callers call equals on the PhoneVerificationFlow constants,
     * so a null flow simply matches no branch.
     */
    private PhoneVerificationFlow getVerificationFlow() {
        if (getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW")) {
            return (PhoneVerificationFlow) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW");
        } else {
            return null;
        }
    }

    /**
     * Null when the intent has no billing type. proceedAfterVerification treats null like NONE and
     * skips payment.
     */
    @Nullable
    private BillingType getBillingType() {
        return (BillingType) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE");
    }

    private void showResendOptions() {
        supportSheet.show();
    }

    /**
     * Disables resend and counts down in one-second ticks. Each tick with at least 1000 ms left
     * shows the whole seconds remaining (e.g. 12500 ms shows 12) and keeps resend off. A tick
     * under 1000 ms, or onFinish, turns resend back on. Every call starts a new CountDownTimer.
     */
    private void startResendTimer(final long timeInMilliSec) {
        LOG.debug("SMSVerification: startProgress()");
        supportSheet.setEnabledResend(false);
        new CountDownTimer(timeInMilliSec, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                LOG.debug("SMSVerification: timer onTick " + millisUntilFinished);
                if (millisUntilFinished < 1000L) {
                    supportSheet.setEnabledResend(true);
                } else {
                    showTimerText(millisUntilFinished / 1000L);
                    supportSheet.setEnabledResend(false);
                }
            }

            @Override
            public void onFinish() {
                LOG.debug("SMSVerification: timer onFinish()");
                supportSheet.setEnabledResend(true);
            }

        }.start();
    }

    /**
     * sets TextView text from string resource id with dynamic parameter
     *
     * @param timerNumber amount od seconds resource for string
     */
    private void showTimerText(final long timerNumber) {
        LOG.debug("SMSVerification: setTimerText: " + timerNumber);
        final String timerNumberString = String.valueOf(timerNumber);
        final String timerText = getString(R.string.enter_code_timer_text, timerNumberString);
        final SpannableStringBuilder timerTextStringBuilder = new SpannableStringBuilder(timerText);
        timerTextStringBuilder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, R.string.typeface_light)), 0, timerText.length() - timerNumberString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        timerTextStringBuilder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, R.string.typeface_medium)), timerText.indexOf(timerNumberString),
                timerText.indexOf(timerNumberString) + timerNumberString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        timerTextStringBuilder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, R.string.typeface_light)), timerText.indexOf(timerNumberString) + timerNumberString.length() + 1, timerText.length() - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        supportSheet.setTimerText(timerTextStringBuilder);
    }

    /**
     * Builds the sign-up billing event. The billing zip is reported both as a presence flag (false
     * when any link in the card chain is missing) and as its value, with the string "null" when
     * absent.
     */
    private void trackBillingSuccess(boolean isWebPaymentProcessor, String voucherCode, boolean isCommuterBenefit, String result, PaymentMethodForInit paymentMethodForInit,
                                     String type, String requestType, String errorCode, boolean isSignUpNotDashboard) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(isWebPaymentProcessor, isCommuterBenefit,
                result,  type,  requestType,  errorCode,
                "", voucherCode, "signup", null,
                null, false, AccessFromScreenEnum.Billing, isSignUpNotDashboard,
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null")
                ));
    }

    /**
     * Variant used when payment experiments are active: it passes the experiments string as the
     * screen value and carries no voucher code.
     */
    private void trackBillingSuccessWithInit(boolean isWebPaymentProcessor, boolean isCommuterBenefit, String result, String type, String requestType,
                                             String errorCode, boolean isSignUpNotDashboard, String screen,
                                             PaymentMethodForInit paymentMethodForInit) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(isWebPaymentProcessor, isCommuterBenefit,
                result,  type,  requestType,  errorCode, "", "signup",
                AccessFromScreenEnum.Billing, screen, isSignUpNotDashboard,
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null")
        ));
    }

    /**
     * Always clears the field and hides progress, whatever the outcome. Only a successful response
     * marks the request as rider-triggered, logs the sent event and restarts the 30 s countdown;
     * an unsuccessful one does nothing further.
     */
    private void onNewCodeResponse(final VerificationType verificationType, final VerificationResponse response) {
        LOG.debug("SMSVerification: request new code response received");

        clearCodeInput();

        setProgressVisible(false);

        if (response.isSuccess()) {

            triggeredByRider = true;

            AnalyticsTracker.getInstance().trackAnalyticsLog(new SmsVerificationSentAnalyticsLog(true,
                    verificationType, getVerificationFlow(), getAnalyticsSource()));

            startResendTimer(30000L);

        }
    }

    /**
     * Catch blocks choose the dialog by the exception type thrown from throwApiError. A general
     * verification error gets the phone-verification dialog. A user error gets a dialog that
     * closes the screen for an illegal phone. Anything else gets a generic dialog that clears the
     * field.
     */
    private void onNewCodeRequestError(PhoneDetails phoneDetails, final APIError error) {
        LOG.debug("SMSVerification: request new code error received");

        // Remove progress bar
        setProgressVisible(false);
        try{
            throwApiError(error, AccessFromScreenEnum.SmsVerification);
        }catch (PhoneVerificationGeneralError e) {
            showGeneralError(phoneDetails, error);
        }
        catch (PhoneVerificationUserError puve) {
            showErrorDialog(error, (dialog, which) -> onIllegalPhoneDismissed(error, dialog, which));

        } catch (Throwable ignored) {

            //Another fallback
            showErrorDialog(error, (dialog, which) -> onGenericErrorDismissed(dialog, which));
        }
    }

    /**
     * On success it records sign-up and attempt analytics, stores the number as verified and keeps
     * progress visible for the next step. When the response has a web view state with both env and
     * stage non-empty, a web verification comes first; otherwise onPhoneVerified continues
     * directly. A rejected code hides progress and shows an error that clears the field.
     */
    private void onVerificationResponse(final PhoneDetails phoneDetails, final VerificationResponse response) {
        if (response.isSuccess()) {
            trackSignupCompleted(ObjectUtils.resolveOrElse(this::isWebPaymentProcessorConfigured, false));

            trackVerificationAttempt(true, verificationType, ObjectUtils.resolveOrElse(this::isWebPaymentProcessorConfigured, false));

            ViaRiderApplication.getInstance().getVerifiedPhonesRepository().storePhoneNumber(phoneDetails.getE164Format());

            if (response.getWebViewState() != null && !TextUtils.isEmpty(response.getWebViewState().getEnv())
                    && !TextUtils.isEmpty(response.getWebViewState().getStage())) {
                startWebVerification(response, phoneDetails);
            } else {
                onPhoneVerified(response, phoneDetails);
            }
        } else {
            trackVerificationAttempt(false, verificationType, ObjectUtils.resolveOrElse(this::isWebPaymentProcessorConfigured, false));

            setProgressVisible(false);

            DialogUtils.showErrorDialog(this, getString(R.string.enter_code_default_error),
                    (dialog, which) -> onDialogDismissed(dialog, which));
        }
    }

    private void trackSignupCompleted(boolean isWebPaymentProcessor) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignupCompletedAnalyticsLog(getVerificationFlow(), getAnalyticsSource(), isWebPaymentProcessor, sessionManager.getCredentials().isPresent()));
    }

    /**
     * Always records a failed attempt with the web-processor flag false. General and user errors
     * get their own dialogs. Other errors try an announcement first, and both of its buttons clear
     * the field. Only when no announcement listener was attached does the fallback dialog appear.
     */
    private void onVerificationError(final PhoneDetails phoneDetails, final APIError error) {
        trackVerificationAttempt(false, verificationType, false);

        LOG.debug("SMSVerification: code not verified");

        // Remove progress bar
        setProgressVisible(false);
        if (error instanceof PhoneVerificationGeneralError) {
            showGeneralError(phoneDetails, error);
        } else if (error instanceof PhoneVerificationUserError) {
            showErrorDialog(error, (dialog, which) -> onUserErrorDismissed(error, dialog, which));
        } else {
            LOG.error("SMSVerification.onErrorResponse APIError: " + error.getClass().toString() + " + e.getMessage(): " + error.getMessage());

            final boolean errorListenerAttached =
                    AnnouncementHandler.showErrorAnnouncementWithListener(this, error, new DefaultAnnouncementDialog.AnnouncementListener() {
                        @Override
                        public void onConfirmed() {
                            clearCodeInput();
                        }

                        @Override
                        public void onCancelled() {
                            clearCodeInput();
                        }
                    });

            if (!errorListenerAttached) {
                showErrorDialog(error, (dialog, which) -> onUnknownErrorDismissed(dialog, which));
            }
        }
    }

    /**
     * Opens the phone-verification dialog with a prefilled message built from the number. Its
     * progress listener shows progress when work starts, and clears the field and hides progress
     * when it ends.
     */
    private void showGeneralError(PhoneDetails phoneDetails, APIError error) {
        DialogUtils.showPhoneVerificationDialog(this, buildVerificationMessage(phoneDetails.getE164Format()), (PhoneVerificationGeneralError) error,
                new ProgressListener() {
                    @Override
                    public void onStart() {
                        setProgressVisible(true);
                    }

                    @Override
                    public void onFinish() {
                        clearCodeInput();
                        setProgressVisible(false);
                    }
                },
                (dialog, which) -> onResendDialogDismissed(dialog, which));
    }

    /**
     * The create-profile flow with rider info fills the sign-up template with first and last name,
     * number, email, screen size and city. The edit-profile flow fills the edit template with the
     * formatted account id, or the "unknown" string without a session. Any other case returns "".
     */
    private String buildVerificationMessage(@NonNull final String phoneNumber) {
        final RiderInfo riderInfo = getRiderInfoForInit();
        if (PhoneVerificationFlow.CREATE_PROFILE.equals(getVerificationFlow()) && riderInfo != null) {
            return getString(R.string.verify_phone_email_signup,
                    riderInfo.getPersonName().getFirstName(),
                    riderInfo.getPersonName().getLastName(),
                    phoneNumber,
                    riderInfo.getContactDetails().getEmail(),
                    DisplayInfo.getDisplayWidth(this),
                    DisplayInfo.getDisplayHeight(this),
                    getCityId());
        } else if (PhoneVerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())) {
            final WhoAmI credentials = sessionManager.getCredentials().orElse(null);
            return getString(R.string.verify_phone_email_edit,
                    AddressMatcher.formatIdForDisplay(credentials != null ? credentials.getId() : getString(R.string.unknown)),
                    phoneNumber,
                    DisplayInfo.getDisplayWidth(this),
                    DisplayInfo.getDisplayHeight(this),
                    getCityId());
        }
        return "";
    }

    /**
     * Registers a card-flow callback in the shared CallbackRegistry before launching the card
     * editor, so the editor can report back after this screen's stack changes. When a payment
     * method is added outside the web flow, it is written into the rider info from the reporting
     * activity's intent. After a location fix, account creation runs with isSignUpNotDashboard
     * true.
     */
    private void openPaymentAfterWeb(WebVerificationResponse webVerificationResponse) {
        CardFlowCallback paymentMethodCardFlow = new CardFlowCallback() {
            @Override
            public void onPaymentMethodAdded(BaseActivity baseActivity2, String payment, String paymentType, boolean isWebFlow, View progressLayout, String experimentType) {

                RiderInfo riderInfo = getRiderInfo(baseActivity2);
                if (!isWebFlow) {
                    riderInfo.setPaymentMethodForInit(new PaymentMethodForInit(PaymentMethodType.forValue(paymentType), payment));
                }

                LocationCallbackManager
                        .getInstance()
                        .requestLocation((LocationCallbackManager.LocationListener) location -> onCardLocation(baseActivity2, riderInfo, progressLayout, experimentType, isWebFlow, location));
            }

            @Override
            public void onCanceled() {
                // nothing
            }

            private void onCardLocation(BaseActivity2 baseActivity2, RiderInfo riderInfo, View progressLayout, String experimentType, boolean isWebPaymentProcessor, Location location) {
                // The isWebFlow value from the card editor is passed on as the web-processor flag
                // for analytics.
                checkAccountAvailability(baseActivity2, riderInfo, LocationUtils.toLatLng(location), progressLayout, experimentType, isWebPaymentProcessor, true);
            }
        };

        // Must be set before the editor launches; otherwise the editor would have no callback when
        // the card is saved.
        CallbackRegistry.getInstance().setCardFlowCallback(paymentMethodCardFlow);
        final CardEditRequestBuilder builder = new CardEditRequestBuilder();
        builder.setActivity(this);
        builder.setWebVerificationResponse(webVerificationResponse);
        builder.setBillingType(getBillingType());
        builder.setRiderInfo(getRiderInfoForInit());
        builder.setSignUp(true);
        builder.setAccessFromScreen(AccessFromScreenEnum.SignUp);
        final Intent intent = builder.build();
        launchActivity(intent);
    }

    /**
     * Hides progress; a web payment session without a URL gets a server-error dialog instead of
     * opening the card editor.
     */
    private void onBillingWebResponse(WebVerificationResponse webVerificationResponse) {
        setProgressVisible(false);
        if (!TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            openPaymentAfterWeb(webVerificationResponse);
        } else {
            DialogUtils.showErrorDialog(this, getString(R.string.error_server));
        }
    }

    /**
     * Non-OTP sign-up always continues with proceedAfterVerification. For OTP sign-up, the order
     * of checks decides the path. An existing session continues the flow. A server WhoAmI with
     * account type and auth token logs that rider in. External login details in the intent
     * continue the flow. Anything else opens sign-up.
     */
    private void onPhoneVerified(@NonNull VerificationResponse verificationResponse, @NonNull PhoneDetails phoneDetails) {
        LOG.debug("SMSVerification: code verified");

        if (verificationResponse.isSuccess()) {
            if (ObjectUtils.resolveOrElse(this::isOtpSignUp, false)) {
                if (sessionManager.getCredentials().isPresent()) {
                    proceedAfterVerification();
                } else if (verificationResponse.getWhoAmI() != null && verificationResponse.getWhoAmI().getAccountType() != null && verificationResponse.getWhoAmI().getAuthToken() != null) {
                    loginExistingUser(new LoginResponse2(verificationResponse.getWhoAmI()));
                } else if (getIntent().getSerializableExtra("external_login_details_extra") != null) {
                    proceedAfterVerification();
                } else {
                    openSignUp();
                }
            } else {
                proceedAfterVerification();
            }

        } else {
            // An unsuccessful response, which can also arrive through the web verification
            // broadcast, hides progress and shows an error that clears the field.
            setProgressVisible(false);

            DialogUtils.showErrorDialog(this, getString(R.string.enter_code_default_error), (dialog, which) -> onUserDialogDismissed(dialog, which));
        }
    }

    /**
     * If starting a web payment session fails, the native add-payment screen opens instead, and
     * the error is logged.
     */
    private void onPhoneVerifiedError(APIError error) {
        setProgressVisible(false);
        openAddPaymentMethod();
        LOG.error(EnterVerificationCodeActivity.class.getSimpleName() + "onPhoneVerified.onError", error);
    }

    /**
     * Copies all of this screen's extras so the payment screen gets the same rider info, billing
     * type and flow, then closes this screen.
     */
    private void openAddPaymentMethod() {
        final Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        intent.putExtras(getIntent());
        launchActivity(intent);
        finish();
    }

    /**
     * Creates the account on this screen, with no experiments and both analytics flags false.
     */
    private void onLocationForVerification(Location location) {
        checkAccountAvailability(this, getRiderInfoForInit(), LocationUtils.toLatLng(location), progressLayout, null, false, false);
    }

    /**
     * Forwards all extras plus the entry point, so sign-up knows it came from SMS verification,
     * then closes this screen.
     */
    private void openSignUp() {
        final Intent intent = new Intent(EnterVerificationCodeActivity.this, SignUpActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SmsVerification);
        launchActivity(intent);
        finish();
    }

    /**
     * Uses the configured support address, or "" if unavailable. The prepared intent is launched
     * through startEmailApp.
     */
    private void contactSupportByEmail() {
        RideFeedbackUtils.sendSupportEmail(sessionManager.getCredentials(), ObjectUtils.resolveOrElse(this::getSupportMail, ""), this, this::startEmailApp);
    }

    private String getSupportMail() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().getSupportMail();
    }

    /**
     * Without an app that handles the email intent, a toast is shown instead of crashing.
     */
    private void startEmailApp(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a web verification session with the env and stage from the verification response. The
     * original response and phone details are carried into the callback.
     */
    private void startWebVerification(@NonNull VerificationResponse verificationResponse, @NonNull PhoneDetails phoneDetails) {
        InfraWebVerificationState webVerificationState = verificationResponse.getWebViewState();
        final AddPaymentMethodRequest request =
                new AddPaymentMethodRequest(getClientDetails(), webVerificationState.getEnv(), getCityId(),
                        webVerificationState.getStage(), LocaleUtils.getLocale(this), null,
                        error -> onWebVerificationError(error), response -> onWebVerificationResponse(verificationResponse, phoneDetails, response));
        request.send();

    }

    /**
     * Needs both a page URL and a success redirect URL; otherwise a server-error dialog appears.
     * The receiver is registered before the launch so the result broadcast is not missed, and
     * request code 50 lets onActivityResult unregister it.
     */
    private void onWebVerificationResponse(@NonNull VerificationResponse verificationResponse, @NonNull PhoneDetails phoneDetails, @NonNull WebVerificationResponse webVerificationResponse) {
        setProgressVisible(false);
        if (!TextUtils.isEmpty(webVerificationResponse.getUrl()) &&
                !TextUtils.isEmpty(webVerificationResponse.getSuccessRedirectUrl())) {

            LOG.debug("VerificationResponse: opening web verification page");

            WebVerificationActivity.registerResultReceiver(EnterVerificationCodeActivity.this, verificationResultReceiver);

            // An anonymous Intent subclass adds its extras in an instance initializer, which runs
            // before the intent is launched.
            final Intent verificationIntent = new Intent(EnterVerificationCodeActivity.this, WebVerificationActivity.class) {
                {
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerificationResponse.getUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerificationResponse.getTitle());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerificationResponse.getSuccessRedirectUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webVerificationResponse.getWebViewType());
                    // Passes the verification response and phone details through the web screen so
                    // they come back in the broadcast handled by verificationResultReceiver.
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", verificationResponse);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", phoneDetails);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", webVerificationResponse.getJavaScriptAllowedDomains());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_sms");
                }
            };
            launchActivityForResult(verificationIntent, 50);
        } else {
            LOG.error("VerificationResponse: no URLs specified");

            DialogUtils.showErrorDialog(this, getString(R.string.error_server));
        }
    }

    /**
     * Hides progress; dismissing the error clears the field.
     */
    private void onWebVerificationError(APIError error) {
        setProgressVisible(false);
        showErrorDialog(error, (dialog, which) -> onUpdateErrorDismissed(dialog, which));

    }

    /**
     * Same lookup as getRiderInfo(this): null when the intent has no rider info for
     * initialization.
     */
    private RiderInfo getRiderInfoForInit() {
        if (getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")) {
            return (RiderInfo) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
        }

        return null;
    }

    /**
     * The password login option is shown only when login by username is enabled (true if the
     * config is unavailable) and no session exists; otherwise it is hidden and gets no click
     * listener.
     */
    private void setupLoginWithPasswordButton() {
        loginWithPasswordButton = findViewById(R.id.tvLoginWithPassword);
        if (ObjectUtils.resolveOrElse(this::isLoginByUsernameEnabled, true) && !sessionManager.getCredentials().isPresent()) {
            loginWithPasswordButton.setVisibility(View.VISIBLE);
            loginWithPasswordButton.setOnClickListener(this);
        } else {
            loginWithPasswordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current city id, identity and the new coordinates to CityUpdateUtils.
     */
    private void updateCityFromLocation(LatLng latLng) {
        CityUpdateUtils.updateCity(getCurrentCity().getCityId(), null
                , getWhoAmI(), getClientDetails(), latLng);
    }

    /**
     * Phone details come under a key named for the credit card screen. Without them this returns
     * null, and code requests and submissions do nothing.
     */
    private PhoneDetails getPhoneDetails() {
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")
                ? (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")
                : null;
    }

    /**
     * Returns "" when no phone details were passed, so the header still renders.
     */
    private String getPhoneNumberE164() {
        final PhoneDetails receivedPhoneDetails = getPhoneDetails();
        if (receivedPhoneDetails != null) {
            return receivedPhoneDetails.getE164Format();
        }
        // return default phone number
        return "";
    }

    /**
     * Uses the configured code length, falling back to 4 when it is unavailable or 0. For example,
     * a configured 6 gives 6, while 0 gives 4.
     */
    private int getCodeLengthOrDefault() {
        int result = ObjectUtils.resolveOrElse(this::getCodeLength, 4);
        if (result == 0) {
            result = 4;
        }

        return result;
    }
}

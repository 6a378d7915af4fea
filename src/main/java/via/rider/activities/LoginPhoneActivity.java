/*
 * Phone-number login screen that collects a country and a number, then either starts SMS
 * verification or goes straight to sign-up. onCreate builds the view model and the views.
 * initViews first sets isSsoFlow from the login config, and that flag decides whether the submit
 * control is the in-page continue button with an "or" divider or the toolbar Next button;
 * setContinueEnabled follows the same split. The selected Country is stored as the tag of the
 * country-code view and is read back on submit, on sign-up and by country search. A text watcher
 * enables submit once the trimmed number is non-empty, and a click disables it again until the
 * verification callback returns.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import bubble.dan.R;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.AuthOptionsAnalyticsLog;
import via.rider.listeners.callbacks.ApiResponseCallback;
import via.rider.managers.AppPreferences;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.viewModel.CountrySearchViewModel;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.PhoneMaskWatcher;
import via.rider.util.AddressMatcher;
import via.rider.util.UsPhoneNumberTextWatcher;
import via.rider.util.LocationCallbackManager;
import via.rider.util.CountryResolver;
import via.rider.util.login.LoginUtils;

public class LoginPhoneActivity extends BaseGoogleApiActivity implements View.OnClickListener {

    /**
     * Three formatters for the phone field; applyCountry keeps exactly one of them attached at a
     * time.
     */
    private PhoneNumberFormattingTextWatcher defaultPhoneWatcher;
    private PhoneMaskWatcher israelPhoneWatcher;
    private UsPhoneNumberTextWatcher usPhoneWatcher;
    private ImageView countryFlagView;

    private CountrySearchViewModel countrySelectionViewModel;
    private CustomTextView countryCodeView;
    private CustomTextView phoneLabelView;

    private CustomEditText phoneInput;

    private View countryCodeContainer;
    private View loginStatusView;
    private CustomButton passwordLoginButton;
    private CustomButton continueButton;
    /**
     * Set in initViews before any view is built; the init methods and setContinueEnabled all
     * branch on it.
     */
    private boolean isSsoFlow;
    private CustomButton toolbarButton;
    private static final ViaLogger logger = ViaLogger.getLogger(LoginPhoneActivity.class);


    /**
     * In the SSO flow, the continue button's background is swapped together with its enabled
     * state. Otherwise the toolbar button is toggled and its accessibility description is updated.
     * When the toolbar button is disabled, its description is formatted with the phone field's
     * hint, and is left unchanged if the hint is empty, which the text watcher makes it while the
     * field holds text.
     */
    private void setContinueEnabled(boolean isEnabled) {
        if (isSsoFlow) {
            if (isEnabled) {
                continueButton.setBackground(getDrawable(R.drawable.btn_background_enabled));
                continueButton.setEnabled(true);
            } else {
                continueButton.setBackground(getDrawable(R.drawable.btn_background_disabled));
                continueButton.setEnabled(false);
            }
        } else {
            if (isEnabled) {
                toolbarButton.setEnabled(true);
                toolbarButton.setContentDescription(getString(R.string.talkback_login_phone_button_enabled));
            } else {
                toolbarButton.setEnabled(false);
                if (!TextUtils.isEmpty(phoneInput.getHint())) {
                    toolbarButton.setContentDescription(String.format(
                            getString(R.string.talkback_signup_btn_disabled),
                            phoneInput.getHint().toString()
                    ));
                }
            }
        }
    }
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginPhoneActivity.class);
    }

    /**
     * Both outcomes of the SMS request re-enable submit, undoing the disable done in onClick.
     */
    private ApiResponseCallback createOtpCallback() {
        return new ApiResponseCallback() {
            @Override
            public void onError(APIError error) {
                setContinueEnabled(true);
            }

            @Override
            public void onResponse(Object response) {
                setContinueEnabled(true);
            }
        };
    }

    /**
     * Gives "otp", or "otp, sso" when isSsoFlow is set; used by the screen analytics params and
     * the auth-options log.
     */
    private String getVisibleAuthOptions() {
        StringBuilder authOptions = new StringBuilder();
        authOptions.append("otp");
        if (isSsoFlow) {
            authOptions.append(", ");
            authOptions.append("sso");
        }
        return authOptions.toString();
    }

    private void initContinueButton() {
        continueButton = findViewById(R.id.btnContinue);

        View orContainer = findViewById(R.id.rlOrContainer);
        CustomTextView orTextView = findViewById(R.id.orText);

        // In the SSO flow, the continue button starts disabled and waits for the text watcher to
        // enable it.
        if (isSsoFlow) {
            continueButton.setText(AddressMatcher.format(getString(R.string.continueText)));
            continueButton.setEnabled(false);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(this);

            orTextView.setText(getString(R.string.add_payment_or).toLowerCase());

            orContainer.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
            orContainer.setVisibility(View.GONE);
        }

        setToolbarButtonEnabled(isSsoFlow);
    }

    private void initPhoneInput() {
        countryCodeView = findViewById(R.id.country_phone_code);
        countryFlagView = findViewById(R.id.ivCountryCode);
        phoneLabelView = findViewById(R.id.tvLabelPhoneNumber);
        countryCodeContainer = findViewById(R.id.llCountryCode);
        countryCodeContainer.setOnClickListener(this);

        phoneInput = findViewById(R.id.cell_phone);
        // Outside the SSO flow, the field takes focus and the keyboard opens straight away.
        if (!isSsoFlow) {
            focusPhoneInput();
        }

        // The watchers must exist before applyCountry, which removes and re-adds them; the
        // starting country comes from CountryResolver.
        usPhoneWatcher = new UsPhoneNumberTextWatcher(phoneInput);
        israelPhoneWatcher = new PhoneMaskWatcher(phoneInput);
        defaultPhoneWatcher = new PhoneNumberFormattingTextWatcher();
        applyCountry(CountryResolver.getCurrentCountry(this));
    }

    private void initStatusView() {
        loginStatusView = findViewById(R.id.login_status);
    }

    private void initToolbarButton() {
        toolbarButton = findViewById(R.id.toolbar_button);
        // In the SSO flow, the toolbar button keeps its place in the layout but is hidden and
        // disabled, and submit goes through the continue button.
        if (isSsoFlow) {
            toolbarButton.setVisibility(View.INVISIBLE);
            toolbarButton.setEnabled(false);
        } else {
            toolbarButton.setText(getString(R.string.next));
            toolbarButton.setVisibility(View.VISIBLE);
            toolbarButton.setEnabled(false);
            toolbarButton.setOnClickListener(this);
        }
    }

    /**
     * initPasswordLoginButton calls this through ObjectUtils.resolveOrElse with true as the
     * default.
     */
    private Boolean isLoginByUsernameEnabled() {
        var signupConfig = RiderConfigurationRepository.getInstance(this).getSignUpConfigurations();
        return signupConfig.isEnableLoginByUsername();
    }

    private void openSignUp() {
        Intent intent = new Intent(LoginPhoneActivity.this, SignUpActivity.class);
        // Phone details are built from the tagged Country and the field text as typed and
        // formatted by the active watcher.
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO",
                LoginUtils.buildPhoneDetails(
                        (Country)countryCodeView.getTag(),
                        phoneInput.getText().toString()
                ));
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false);
        intent.putExtra("is_idm_login_extra", false);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT" ,LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.PhoneNumberScreen);
        launchActivity(intent);
    }

    /**
     * Runs once with the resolved country at startup and again after each successful country pick.
     */
    private void applyCountry(Country country) {
        // Only allow 20 chars
        InputFilter[] filters = { new InputFilter.LengthFilter(20) };
        // setFilters replaces any earlier filter array, so repeated calls do not stack length
        // filters.
        phoneInput.setFilters(filters);

        // All three watchers are removed first, which is harmless for one that is not attached, so
        // switching countries never leaves two formatters on the field.
        phoneInput.removeTextChangedListener(this.usPhoneWatcher);
        phoneInput.removeTextChangedListener(this.israelPhoneWatcher);
        phoneInput.removeTextChangedListener(this.defaultPhoneWatcher);
        // The formatter is chosen by flag resource: the US flag gets the US watcher, the Israeli
        // flag gets the mask watcher, and any other flag gets the platform formatter.
        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneInput.addTextChangedListener(this.usPhoneWatcher);
        }
        else if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneInput.addTextChangedListener(this.israelPhoneWatcher);
        }
        else {
            phoneInput.addTextChangedListener(this.defaultPhoneWatcher);
        }

        showCountryCode(country);
    }

    private void showCountryCode(Country country) {
        this.countryCodeView.setText(country.getPhoneCode());
        // The tag is the only record of the selected Country, and onClick and openSignUp read it
        // back from here.
        countryCodeView.setTag(country);
        countryFlagView.setImageResource(country.getFlagResId());
    }

    private void addPhoneTextWatcher() {
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The floating label shows only while the field has text, and the hint is cleared
                // at the same time so the label and the hint are not both visible.
                phoneLabelView.setVisibility(phoneInput.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);

                phoneInput.setHint(phoneInput.getText().length() > 0 ? "" :
                        getString(R.string.profile_phone_number));

                // Input made only of whitespace counts as empty, so submit stays disabled for it.
                if (getFieldText(phoneInput).trim().length() <= 0) {
                    setContinueEnabled(false);
                } else {
                    setContinueEnabled(true);
                }
            }
        });
    }

    private void initPasswordLoginButton() {
        passwordLoginButton = findViewById(R.id.tvLoginWithPassword);
        if(ObjectUtils.resolveOrElse(this::isLoginByUsernameEnabled, true)) {
            passwordLoginButton.setVisibility(View.VISIBLE);
            passwordLoginButton.setOnClickListener(this);
        } else {
            passwordLoginButton.setVisibility(View.GONE);
        }
    }

    private void focusPhoneInput() {
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        phoneLabelView.setVisibility(View.VISIBLE);
        // Asks the window to show the soft keyboard and to resize the layout around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViewModel() {
        countrySelectionViewModel = new ViewModelProvider(this).get(CountrySearchViewModel.class);
    }

    private void initViews() {
        // isSsoFlow must be set before the init calls below, which read it. The watcher is added
        // after phoneInput, toolbarButton and continueButton exist, because setContinueEnabled
        // touches them.
        isSsoFlow = LoginUtils.createLoginConfig().hasOtherIntegration();
        initToolbarButton();
        initStatusView();
        initPhoneInput();
        initContinueButton();
        initPasswordLoginButton();
        addPhoneTextWatcher();
        initListeners();
    }

    private void initListeners() {
    }

    @Override
    public void onApiClientConnected(Bundle savedInstanceState) {
        super.onApiClientConnected(savedInstanceState);
        // Once the API client connects, the returned location refreshes the city with the default
        // timeout; the investigation object names this class and method for failure reporting.
        LocationCallbackManager.getInstance().requestLocation(new LocationCallbackManager.LatLngListener() {
            @Override
            public void onLatLng(LatLng location) {
                final RequestFailureInvestigation failureInvestigation = new RequestFailureInvestigation(getClass(), "onApiClientConnected");
                refreshCity(null, failureInvestigation,
                        true, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, location);
            }
        });
    }

    @Override
    protected Map<String, String> getScreenAnalyticsParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put(
                "visible_auth_options",
                getVisibleAuthOptions()
        );
        params.put(
                "access_from_screen",
                AccessFromScreenEnum.PhoneNumberScreen.getValue()
        );
        params.put(
            "flow_type",
            getFlowType()
        );

        return params;
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);

        logger.error("onConnectionFailed()");

        // When Play services offers a resolution, its screen is started for a result; otherwise
        // only the error code is logged.
        if (connectionResult.hasResolution()) {
            try {
                int REQUEST_CHECK_SETTINGS = 9000;
                connectionResult.startResolutionForResult(LoginPhoneActivity.this, REQUEST_CHECK_SETTINGS);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        }
        else {
            logger.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 2 that carries a Country extra changes the
        // country; the keyboard is then reopened and focus returned to the field.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Country selectedCountry = (Country) data.getSerializableExtra("result.selected.country.extra");
            if (null != selectedCountry) {
                KeyboardUtils.showKeyboard(this);
                applyCountry(selectedCountry);
                phoneInput.requestFocus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super.onBackPressed, every time back is pressed on this screen.
        ViaRiderApplication.getInstance().setReturnedFromLogin(true);
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            // The toolbar Next and the in-page continue share one path; submit is disabled first
            // to block repeated taps.
            case R.id.toolbar_button:
            case R.id.btnContinue:
                setContinueEnabled(false);

                KeyboardUtils.hideKeyboard(this);

                // A number already in the verified-phones repository, compared in E.164 form,
                // skips SMS and goes straight to sign-up, and submit is re-enabled at once.
                // Otherwise SMS verification is sent, and the OTP callback re-enables submit.
                if (ViaRiderApplication.getInstance().getVerifiedPhonesRepository().isVerified(
                        LoginUtils.buildPhoneDetails(
                                (Country)countryCodeView.getTag(),
                                phoneInput.getText().toString()
                        ).getE164Format()
                )) {
                    openSignUp();
                    setContinueEnabled(true);
                } else {
                    // An empty Bundle is passed along with the preferences, the status view, the
                    // raw field text and the tagged Country.
                    LoginUtils.sendSmsVerification(
                            LoginPhoneActivity.this,
                            new Bundle(),
                            AppPreferences.getInstance(this),
                            loginStatusView,
                            phoneInput.getText().toString(),
                            (Country)countryCodeView.getTag(),
                            createOtpCallback()
                    );

                }
                break;
            case R.id.tvLoginWithPassword:
                LoginUtils.openLoginPage(
                        this,
                        loginStatusView,
                        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.PhoneNumberScreen
                );
                break;
            case R.id.llCountryCode:
                // Country search opens with the currently tagged country as its starting point.
                countrySelectionViewModel.openCountrySearch(LoginPhoneActivity.this, (Country)countryCodeView.getTag());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewModel();
        initViews();

        // Logged once per creation, while the impression in onStart fires on every start.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AuthOptionsAnalyticsLog(
                getVisibleAuthOptions()
        ));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The entry point is reported as the welcome screen here, while openSignUp and the
        // password login pass the phone-number screen.
        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new LoginScreenImpressionAnalyticsLog(
                        getFlowType(),
                        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen
                )
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login_with_phone;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}

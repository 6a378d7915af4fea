/*
 * Static helpers that send a rider into login: the login screen, phone login, web or SSO login
 * through an integration, and SMS verification. openLoginPage checks connectivity and loads a
 * LoginConfig. It then either goes straight to the custom integration's SSO flow or opens the
 * login screen with flags taken from that config. openSsoLogin fetches a fresh login URL from the
 * server for SAML integrations before loginWithIntegration opens the web view. sendSmsVerification
 * fakes the step in offline mode, or sends a request and opens the code screen on success.
 * Progress views passed in are shown during requests; a null view is ignored.
 */
package via.rider.util.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;

import bubble.dan.R;

import com.mparticle.MParticle;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseActivity2;
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.LoginPhoneActivity;
import via.rider.activities.WebLoginActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.SmsVerificationSentAnalyticsLog;
import via.rider.configurations.Country;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.request.GetSsoLoginUrlRequest;
import via.rider.frontend.request.SendVerificationCodeRequest;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.ProgressListener;
import via.rider.listeners.SsoLoginListener;
import via.rider.listeners.callbacks.ApiResponseCallback;
import via.rider.managers.AppPreferences;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.CountryResolver;
import via.rider.util.DialogUtils;
import via.rider.util.DisplayInfo;

public final class LoginUtils {
	private static final ViaLogger logger = ViaLogger.getLogger(LoginUtils.class);

	/**
	 * The click handler is empty, so the message dialog only has to be dismissed.
	 */
	private static void showServerError(final BaseActivity2 activity) {
		DialogUtils.showMessage(activity, activity.getString(R.string.error_server), (dialog, which) -> {
		});
	}

	/**
	 * Hiding uses GONE, so the view also gives up its layout space.
	 */
	private static void setViewVisibility(View view, boolean isVisible) {
		if (view != null) {
			if (isVisible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the message from the phone number, screen size and city id. apiError must be a
	 * PhoneVerificationGeneralError, or the cast throws.
	 */
	private static void showPhoneVerificationError(LoginPhoneActivity activity, APIError apiError,
			View phoneSendVerificationProgress,
			String phoneLong,
			DialogInterface.OnClickListener clickListener) {
		String message = activity.getString(R.string.verify_phone_enter_verification_code, phoneLong,
				DisplayInfo.getDisplayWidth(activity),
				DisplayInfo.getDisplayHeight(activity),
				activity.getCityId());
		DialogUtils.showPhoneVerificationDialog(activity, message, (PhoneVerificationGeneralError) apiError,
				new ProgressListener() {
					@Override
					public void onStart() {
						KeyboardUtils.hideKeyboard(activity);
						setViewVisibility(phoneSendVerificationProgress, true);
					}

					@Override
					public void onFinish() {
						setViewVisibility(phoneSendVerificationProgress, false);
					}
				}, (dialog, which) -> {
					if (clickListener != null) {
						clickListener.onClick(dialog, which);
					}
				});
	}

	/**
	 * Returns a config already loaded from the application's current rider configuration.
	 */
	public static LoginConfig createLoginConfig() {
		LoginConfig config = new LoginConfig();
		config.load();
		return config;
	}


	/**
	 * The country's phone code is prepended before normalising, so phone is taken as the local
	 * part. The details keep the country ISO code, the normalised number and the phone code.
	 */
	public static PhoneDetails buildPhoneDetails(Country country, String phone) {
		String internationalPhone = country.getPhoneCode() + phone;
		String longPhoneNumber = CountryResolver.normalizePhoneNumber(internationalPhone);
		return new PhoneDetails(country.getIso(), longPhoneNumber, country.getPhoneCode());
	}

	/**
	 * Asks the server for the SSO login URL of the named integration. With a null listener, both
	 * the result and the error are dropped.
	 */
	private static void sendCallbackRequest(BaseActivity2 activity, String integrationName, SsoLoginListener listener) {
		new GetSsoLoginUrlRequest(activity.getCityId(), activity.getClientDetails(), integrationName,
				response -> {
					if (listener != null) {
						listener.onSuccess(response);
					}
				},
				error -> {
					if (listener != null) {
						listener.onError(error);
					}
				}
		).send();
	}

	/**
	 * The integration name is stored first and loginParams are merged after it, so a parameter
	 * with the same key replaces it.
	 */
	private static void logLoginLinkClick(String integrationName, Map<String, String> loginParams) {
		Map<String, String> properties = new ArrayMap<>();
		properties.put("3rd_party_name", integrationName);
		if (loginParams != null) {
			properties.putAll(loginParams);
		}
		AnalyticsLogger.logCustomProperty("login_button_webpage_link", MParticle.EventType.Transaction, properties);
	}

	private static void hideAndShowServerError(View listener, BaseActivity2 activity) {
		setViewVisibility(listener, false);
		showServerError(activity);
	}

	/**
	 * Passes the config flags to the login screen. Any proposal deeplink extra on the current
	 * intent is copied so the login screen receives it too.
	 */
	private static void openLoginActivity(BaseActivity2 activity, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint loginScreenEntryPoint, LoginConfig loginConfig) {
		Intent intent = LoginActivity.createIntent(activity,
				loginScreenEntryPoint,
				loginConfig.isViaLoginEnabled(),
				loginConfig.hasOtherIntegration(),
				loginConfig.hasGoogleIntegration(),
				loginConfig.isSignUpDisabled());
		if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
			intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
		}
		activity.launchActivity(intent);
	}

	public static void openLoginPage(final BaseActivity2 activity, final View loginPageProgress,
			LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint loginScreenEntryPoint) {
		logger.debug("openLoginPage");
		boolean isOnline = ConnectivityUtils.isConnected(activity);

		if (!isOnline) {
			DialogUtils.showNoConnectionDialog(activity, null);
			return;
		}

		// Loaded again on each call, so the current rider configuration is always used.
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.load();
		// Automatic custom login skips the login screen. If there is no custom integration,
		// nothing happens and the progress view is left as it was.
		if (loginConfig.isAutomaticCustomLogin()) {
			Integration otherIntegration = loginConfig.getOtherIntegration();
			String integrationName = loginConfig.getIntegrationName();
			if (otherIntegration != null) {
				openSsoLogin(activity, loginPageProgress, otherIntegration, integrationName, null);
			}
		} else {
			openLoginActivity(activity, loginScreenEntryPoint, loginConfig);
		}
	}

	private static void openPhoneLoginActivity(BaseActivity2 activity) {
		logger.debug("openLoginPage");
		boolean isOnline = ConnectivityUtils.isConnected(activity);

		if (!isOnline) {
			DialogUtils.showNoConnectionDialog(activity, null);
			return;
		}
		Intent intent = LoginPhoneActivity.createIntent(activity);
		activity.launchActivity(intent);
	}


	public static void openPhoneLoginPage(final BaseActivity2 activity) {
		logger.debug("openPhoneLoginPage");
		boolean isOnline = ConnectivityUtils.isConnected(activity);

		if (!isOnline) {
			DialogUtils.showNoConnectionDialog(activity, null);
			return;
		}
		openPhoneLoginActivity(activity);
	}

	/**
	 * This method will verify that the integration is SAML.
	 * if it is SAML then the url will be requested from the server.
	 * it will use and open the WebView after that
	 */

	public static void openSsoLogin(BaseActivity2 activity, View loginPageProgress, Integration integration,
			String integrationName, Map<String, String> loginParams) {
		logger.debug("openSSOLogin");
		// Only SAML integrations fetch a URL from the server. On success it replaces the
		// integration's login URL before the web view opens; an empty URL or a request error hides
		// the progress view and shows the server error.
		if ("SAML".equals(integration.getWebIntegrationType())) {
			setViewVisibility(loginPageProgress, true);
			sendCallbackRequest(activity, integrationName,
					new SsoLoginListener() {
						@Override
						public void onSuccess(@NonNull GetSSOLoginUrlResponse response) {
							setViewVisibility(loginPageProgress, false);
							String url = response.getUrl();
							if (!TextUtils.isEmpty(url)) {
								integration.setLoginUrl(url);
								loginWithIntegration(activity, integration, integrationName, loginParams);
							} else {
								hideAndShowServerError(loginPageProgress, activity);
							}
						}

						@Override
						public void onError(APIError error) {
							hideAndShowServerError(loginPageProgress, activity);
						}
					});
		} else {
			// Other integrations open the web view with the login URL already stored on them.
			setViewVisibility(loginPageProgress, false);
			loginWithIntegration(activity, integration, integrationName, loginParams);
		}
	}

	/**
	 * Forwards the collected args, marks the flow as started from the phone number screen and
	 * launches for a result. phoneActivation is passed as triggered_by_rider.
	 */
	private static void openVerificationCodeScreen(LoginPhoneActivity activity, Bundle args, boolean phoneActivation) {
		Intent intent = new Intent(activity, EnterVerificationCodeActivity.class);
		intent.putExtras(args);
		intent.putExtra("triggered_by_rider", phoneActivation);
		intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.PHONE_NUMBER_SCREEN);
		activity.launchActivityForResult(intent, 376);
	}

	/**
	 * if the device is online then the web login will be opened
	 * else a warning dialog is displayed
	 */

	public static void loginWithIntegration(BaseActivity2 activity, Integration integration, String integrationName,
			Map<String, String> loginParams) {
		boolean isOnline = ConnectivityUtils.isConnected(activity);

		// The click is logged only when the web login is actually opened.
		if (isOnline) {
			logLoginLinkClick(integrationName, loginParams);
			openWebLogin(activity, integration, integrationName);
		} else {
			DialogUtils.showNoConnectionDialog(activity);
		}
	}

	/**
	 * This opens the web view login page.
	 * it generates a web login url and adds the relevant extras to it.
	 */

	private static void openWebLogin(BaseActivity2 activity, Integration integration, String integrationName) {
		logger.debug("WebLogin: login with IDM click");
		Intent intent = new Intent(activity, WebLoginActivity.class);
		if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
			intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
		}
		intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activity.getString(R.string.log_in_title));
		// In response-code mode the form_post mode is cut out of the URL. For example,
		// "a?response_mode=form_post&b=1" becomes "a?&b=1", and the mode flag is sent alongside.
		intent.putExtra(
				"via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD",
				integration.isResponseCode() ? integration.getLoginUrl().replace("response_mode=form_post", "") : integration.getLoginUrl());
		intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", integration.getRedirectUrl());
		intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_RESPONSE_MODE", integration.isResponseCode());
		intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME", integrationName);
		intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE", integration.getWebIntegrationType());
		activity.launchActivity(intent, true);
	}

	public static void sendSmsVerification(LoginPhoneActivity activity, Bundle args, AppPreferences appPreferences,
			View phoneSendVerificationProgressBar,
			String phoneNumber, Country selectedCountry,
			@NonNull ApiResponseCallback listener) {
		// The phone details are stored in args before either path, so the code screen always
		// receives them.
		setViewVisibility(phoneSendVerificationProgressBar, true);
		args.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", buildPhoneDetails(selectedCountry, phoneNumber));
		// Offline mode sends nothing: the code screen opens at once and the listener gets true.
		if (appPreferences.isOfflineModeEnabled()) {
			logger.debug("SMSVerification: fake verification mechanism");
			openVerificationCodeScreen(activity, args, false);
			setViewVisibility(phoneSendVerificationProgressBar, false);
			listener.onResponse(true);
		} else {
			// The request uses the E.164 form of the same phone details and the configured sign-up
			// type, with email_password as the fallback when the type cannot be read.
			new SendVerificationCodeRequest(
					null,
					buildPhoneDetails(selectedCountry, phoneNumber).getE164Format(),
					selectedCountry.getPhoneCode(),
					VerificationType.SMS,
					activity.getCityId(),
					activity.getClientDetails(),
					response -> {
						logger.debug("SMSVerification: response received");
						// Only a successful response is acted on. Analytics records the sign-up
						// method (otp when the configured type is otp, otherwise email_password),
						// then the listener is told and the code screen opens.
						if (response.isSuccess()) {
							boolean isClientControlled = ObjectUtils.resolveOrElse(() -> RiderConfigurationRepository.getInstance(activity).getSignUpConfigurations().getSignUpType().equals("otp"), false);
							String signUpMethod = isClientControlled ? "otp" : "email_password";
							AnalyticsTracker.getInstance().trackAnalyticsLog(new SmsVerificationSentAnalyticsLog(false, VerificationType.SMS, PhoneVerificationFlow.PHONE_NUMBER_SCREEN, signUpMethod));
							setViewVisibility(phoneSendVerificationProgressBar, false);
							listener.onResponse(response);
							openVerificationCodeScreen(activity, args, false);
						}
					},
					error -> {
						logger.debug("SMSVerification: error received");
						setViewVisibility(phoneSendVerificationProgressBar, false);
						listener.onError(error);
						// throwApiError is used to sort the error by type. A general phone
						// verification error gets its own dialog and any other error gets the
						// generic one; both bring the keyboard back when clicked.
						try {
							activity.throwApiError(error, AccessFromScreenEnum.Login);
						} catch (PhoneVerificationGeneralError e) {
							showPhoneVerificationError(activity, error, phoneSendVerificationProgressBar, selectedCountry.getPhoneCode() + phoneNumber, (dialog, which) -> KeyboardUtils.showKeyboard(activity));
						} catch (Throwable throwable) {
							activity.showErrorDialog(error, (dialog, which) -> KeyboardUtils.showKeyboard(activity));
						}
					}, ObjectUtils.resolveOrElse(() -> RiderConfigurationRepository.getInstance(activity).getSignUpConfigurations().getSignUpType(), "email_password")).send();
		}
	}

	/**
	 * Login settings read from one rider configuration. The read methods dereference possibly null
	 * parts, so the public getters call them only through ObjectUtils wrappers that give a
	 * fallback: false for the flags, null for the error message.
	 */
	public static class LoginConfig {
		private Integration otherIntegration;
		private String integrationName;
		private Integration googleIntegration;
		/**
		 * May be null when the application has no configuration to provide.
		 */
		private GetRiderConfigurationResponse riderConfig;

		private String readLoginErrorMessage() {
			return googleIntegration.getLoginErrorMessage();
		}

		private Boolean readAutomaticCustomLogin() {
			return riderConfig.getLoginConfigurations().isAutomaticCustomLogin();
		}

		private Boolean readSignUpDisabled() {
			return riderConfig.getLoginConfigurations().isDisableViaSignUp();
		}

		private Boolean readViaLoginDisabled() {
			return riderConfig.getLoginConfigurations().isDisableViaLogin();
		}

		public Integration getGoogleIntegration() {
			return googleIntegration;
		}

		/**
		 * Goes through resolveOrNull, because googleIntegration may be null here.
		 */
		public String getLoginErrorMessage() {
			return ObjectUtils.resolveOrNull(() -> readLoginErrorMessage());
		}

		public Integration getOtherIntegration() {
			return otherIntegration;
		}

		public String getIntegrationName() {
			return integrationName;
		}

		LoginConfig load() {
			return applyConfig(null);
		}

		/**
		 * A null argument means the configuration held by the application's configuration manager
		 * is used. Fields set by an earlier call are not cleared, so a second call only overwrites
		 * what the new map contains.
		 */
		LoginConfig applyConfig(GetRiderConfigurationResponse config) {
			if (config == null) {
				ViaRiderApplication app = ViaRiderApplication.getInstance();
				config = app.getConfigurationManager().getRiderConfiguration();
			}

			riderConfig = config;

			if (config != null) {
				Map<String, Integration> integrations = config.getIntegrations();
				if (integrations != null && integrations.size() > 0) {
					// the google integration is kept apart; any other integration becomes the custom one
					for (Map.Entry<String, Integration> integrationEntry : integrations.entrySet()) {
						// For entries IDM_GOOGLE and X, googleIntegration takes the first and
						// integrationName becomes X. With several non-google entries, the last one
						// the map iterates wins.
						if (integrationEntry.getKey().equals("IDM_GOOGLE")) {
							googleIntegration = integrations.get(integrationEntry.getKey());
						} else {
							integrationName = integrationEntry.getKey();
							otherIntegration = integrations.get(integrationName);
						}
					}
				}
			}
			return this;
		}

		public boolean isAutomaticCustomLogin() {
			// False when the setting cannot be read.
			return ObjectUtils.resolveOrElse(() -> readAutomaticCustomLogin(), false);
		}

		/**
		 * False when the setting cannot be read.
		 */
		public boolean isSignUpDisabled() {
			return ObjectUtils.resolveOrElse(() -> readSignUpDisabled(), false);
		}

		/**
		 * The flag is inverted: login stays enabled unless the configuration disables it, and also
		 * when the setting cannot be read.
		 */
		public boolean isViaLoginEnabled() {
			return !ObjectUtils.resolveOrElse(() -> readViaLoginDisabled(), false);
		}

		public boolean hasGoogleIntegration() {
			return googleIntegration != null;
		}

		public boolean hasOtherIntegration() {
			return otherIntegration != null;
		}
	}
}

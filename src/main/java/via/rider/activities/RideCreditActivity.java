/*
 * Runs the ride credit screen: it shows the credit balance, a list of credit purchase options and
 * an auto-refill toggle. The account is loaded with a GetAccountRequest when the API client
 * connects, when it fails to connect, and after a result for request code 22.
 * AccountResponseListener then fills the views and builds the options adapter. A purchase goes
 * from an option click to a confirmation dialog, then a payment nonce, a MakePurchaseRequest and
 * an account reload before a success message. An auto-refill change calls SetAutoRefillRequest,
 * which needs a nonce only when enabling. The flags buyInProgress and isPurchaseEnabled, and
 * progressLayout's visibility, gate repeated or disallowed actions.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.HashMap;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.adapters.CreditPurchaseOptionsAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.AccountBalance;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.request.SetAutoRefillRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.events.credit.CreditOptionAction;
import via.rider.tracking.events.credit.CreditOptionClickEvent;
import via.rider.tracking.events.credit.RideCreditEntryPoint;
import via.rider.tracking.events.credit.RideCreditScreenOpenedEvent;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.AppThemeManager;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.TrackingUtils;
import via.rider.util.TypefaceUtils;

/**
 * Ride credit screen.
 */
public class RideCreditActivity extends BaseProfileActivity implements View.OnClickListener, CreditPurchaseOptionsAdapter.OnOptionClickListener {
    /**
     * Read in trackScreenOpened: when true and the default payment method is NRCC, the opened
     * event is tagged with the announcement entry point instead of "side_menu".
     */
    public static final String EXTRA_OPEN_FROM_ANNOUNCEMENT = "via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT";
	/**
	 * Result extra that updateBalance fills with the raw balance string, set together with
	 * RESULT_OK each time a balance is shown.
	 */
	public static final String EXTRA_RIDE_CREDIT_BALANCE = "via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE";
    private static final ViaLogger logger = ViaLogger.getLogger(RideCreditActivity.class);
	/**
	 * Set by updateBalance when the credit balance is below 1000.0. Enabling auto-refill shows the
	 * confirmation dialog only while this is true and a confirmation text exists.
	 */
	private Boolean hasLowBalance = false;
    private TextView profilesInfoText;
	/**
	 * Guards against opening a second purchase flow. It is set in onOptionClicked and cleared on
	 * cancel, on no connection, on nonce error, on purchase success or failure, and in onStop.
	 */
	private Boolean buyInProgress = false;
	/**
	 * Stays true until an account response arrives, so later API client connections stop reloading
	 * the account; onActivityResult with code 22 sets it back to true.
	 */
	private boolean shouldConnect = true;
	private RelativeLayout progressLayout;
	private RecyclerView purchaseOptionsList;
	private CreditPurchaseOptionsAdapter purchaseOptionsAdapter;
	private CheckableImageView autoRefillCheckbox;
	private CustomTextView autoRefillHelpText;
	private CustomTextView autoRefillHeaderText;
	private View multiCurrencyInfoIcon;
	private CustomLinkerBar viaPassLinkerBar;
	private RelativeLayout screenContainer;
	private RelativeLayout noOptionsHolder;
	private CustomTextView balanceText;
	private CustomTextView remainingCreditText;

	private RideCounterRepository rideCounterRepository;

	private View topDivider;
    private ImageView referFriendsIcon;
	/**
	 * Comes from BuyRidesInfo in the account response; when null or empty, enabling auto-refill
	 * skips the confirmation dialog.
	 */
	private String autorefillConfirmationText;
	/**
	 * True only while the current persona is PERSONAL, as set by onPersonaTypeChanged and the
	 * account response; while false, option clicks and auto-refill clicks do nothing.
	 */
	private boolean isPurchaseEnabled = true;
	private View autoRefillLayout;

	@Override
	public int getLayoutResId() {
		return R.layout.ride_credit_activity;
	}

	@Override
	protected AccessFromScreenEnum getAccessFromScreen() {
		return AccessFromScreenEnum.RideCredit;
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected String getToolbarTitleKey() {
		return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
	}

	@Override
	protected boolean isPaymentVisible() {
		return false;
	}

	@Override
	protected boolean shouldRefreshProfile() {
		return true;
	}

	@Override
	protected int getNavigationIconRes() {
		return R.drawable.ic_back_arrow;
	}

	@Override
	public void onApiClientConnected(Bundle connectionHint) {
		super.onApiClientConnected(connectionHint);

		logger.debug("onConnected()");

		// Load the account only until it has been loaded successfully.
		if (shouldConnect) {
			// The callback ignores its connected flag and fetches the account in either case.
			runWithApiClient((connected) -> onApiClientConnected(connected),
					 new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
		}
	}

	/**
	 * The connected argument is unused; the account is requested regardless of its value.
	 */
	private void onApiClientConnected(boolean connected) {
		fetchAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
	}

	/**
	 * Called when {@code GoogleApiClient} client failed to connect to the Google's service.
	 *
	 * @param result A {@code ConnectionResult} that can be resolved.
	 */
	@Override
	public void onApiClientConnectionFailed(ConnectionResult result) {
		super.onApiClientConnectionFailed(result);
		logger.debug("onConnectionFailed()");

		// Asks for a resolution with request code 9000; this class's onActivityResult only reacts
		// to 22, so that result does not reload the account here.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, 9000);
			}
			catch (IntentSender.SendIntentException e) {
				logger.error("connection failed: " + e);
			}
		}
		else {
			logger.debug("onConnectionFailed() with error: " + result.getErrorCode());
		}

		// Load the account even though the connection failed.
		runWithApiClient((connected) -> onApiClientConnectionFailed(connected),
				 new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
	}

	/**
	 * Same as the connected path: the flag is ignored and the account is fetched.
	 */
	private void onApiClientConnectionFailed(boolean connected) {
		fetchAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 22 re-arms shouldConnect and reloads the account straight away, so the screen
		// reflects changes made in the launched screen.
		if (requestCode == 22) {
			shouldConnect = true;
			fetchAccount(new RequestFailureInvestigation(RideCreditActivity.class, "onActivityResult"));
		}
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param view Defines the view that triggered the call.
	 */
	@Override
	public void onClick(final View view) {
		// Only the refer-friends icon and the auto-refill checkbox are registered with this
		// listener; any other id falls through without action.
		switch (view.getId()) {
            case R.id.ivGoToReferFriends:
                openReferFriends();
                break;
			case R.id.billing_auto_refill:
				// Auto-refill can't be toggled while purchases are disabled
				if (!isPurchaseEnabled){
					return;
				}
				// checked holds the state read before the inversion below, and the dialog branch
				// runs only when it was false. Example: false is read, so the box is set to true.
				// With a low balance and a confirmation text, the dialog opens; Confirm then runs
				// toggleAutoRefill, which reads true and enables, while Cancel inverts back to
				// false.
				final boolean checked = autoRefillCheckbox.isChecked();

				// In order to receive the click event on change after the following programmatic invert of the checked
				// state the following invert is invoked so the state is restored to the original state.
				autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());

				// A visible progress layout means a request is in flight; the second inversion
				// undoes the first, leaving the state as read.
				if (progressLayout.getVisibility() == View.VISIBLE) {
					autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
				}
				// If the selected state has changed the following toggles the auto-refill state.
				else if (hasLowBalance && !TextUtils.isEmpty(autorefillConfirmationText) && !checked) {
					DialogUtils.showConfirmationDialog(
						this,
						autorefillConfirmationText,
						getString(R.string.confirm),
						(dialog, which) -> confirmAutoRefill(dialog, which),
						getString(R.string.cancel),
						(dialog, which) -> cancelAutoRefill(dialog, which),
						false);
				}
				else {
					// The box now holds the inverted state, which toggleAutoRefill reads as the
					// requested target.
					this.toggleAutoRefill();
				}
				break;
				
		}

	}

	/**
	 * Dialog confirm callback; the checkbox already shows the requested state, so toggling sends
	 * it.
	 */
	private void confirmAutoRefill(DialogInterface dialogInterface, int which) {
		toggleAutoRefill();
	}

	/**
	 * Dialog cancel callback; it undoes the inversion made in onClick so the box shows the
	 * unchanged setting.
	 */
	private void cancelAutoRefill(DialogInterface dialogInterface, int which) {
		autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
	}

	/**
	 * The current checked state is the target. True first obtains a nonce with
	 * FIRST_RECURRING_PURCHASE_CREDIT and then sends setAutoRefill(true, nonce); false sends
	 * setAutoRefill(false, empty) without a nonce.
	 */
	private void toggleAutoRefill() {
		boolean checked = autoRefillCheckbox.isChecked();
		//do not toggle auto refill if no connection
		if (!ConnectivityUtils.isConnected(this) ) {
			DialogUtils.showNoConnectionDialog(this, null);
			// Reverts the inversion made in onClick, since no request is sent.
			autoRefillCheckbox.setChecked(!checked);//set saved state in case was toogled
		} else {

			TrackingUtils.track(TrackType.TAP, "AUTO_REFILL_CREDIT");

			// Hidden again by AutoRefillResponseListener, or by
			// AutoRefillErrorListener.revertAutoRefill on any failure.
			progressLayout.setVisibility(View.VISIBLE);

			AnalyticsLogger.logCustomProperty(checked ? "enable_ride_credit_auto_refill" : "disable_ride_credit_auto_refill",
									MParticle.EventType.Other,
									new HashMap<String, String>() {{
										// Logs the ride id only when there is a current ride and a
										// stored id; otherwise the literal string "null" is sent.
										put("ride_id", hasCurrentRide() && rideIdStore.getRideId().isPresent() ? String.valueOf(rideIdStore.getRideId().orElse(null)) : "null");
									}}
								);
			if (checked) {
				addDisposable(generatePaymentNonce(null, PaymentAction.FIRST_RECURRING_PURCHASE_CREDIT, null)
					.subscribe(optional -> onAutoRefillNonceReady(optional),
						 throwable -> onAutoRefillNonceError(throwable)));
			}
			else {
				setAutoRefill(false, Optional.empty());
			}
		}
	}

	/**
	 * Shows the progress layout, which AccountResponseListener or BalanceErrorListener hides when
	 * the request completes.
	 */
	private void fetchAccount(RequestFailureInvestigation failureInvestigation) {
		progressLayout.setVisibility(View.VISIBLE);
		new GetAccountRequest(getWhoAmI(), getCityId(), getClientDetails(), false, new AccountResponseListener(), new BalanceErrorListener())
						.setFailureInvestigation(failureInvestigation).send();
	}

	private void onAutoRefillNonceReady(Optional<PaymentMethod> nonce) throws Exception {
		setAutoRefill(true, nonce);
	}

	/**
	 * Dispatches by error type. An APIError goes through the full error handling, a
	 * NonceCreationException with a cancel request code reverts silently, and any other error
	 * reverts and shows an error dialog. Each path uses AutoRefillErrorListener(true), so the
	 * checkbox ends up unchecked.
	 */
	private void onAutoRefillNonceError(Throwable error) throws Exception {
		logger.error("Unable to generate nonce");
		// A cancel request code on the exception marks the nonce flow as cancelled rather than
		// failed.
		boolean isCancelEx = (error instanceof NonceCreationException) &&
					((NonceCreationException) error).getCancelRequestCode() != null;

		if (error instanceof APIError) {
			new AutoRefillErrorListener(true).onErrorResponse((APIError) error);
		}
		else if (isCancelEx) {
			new AutoRefillErrorListener(true).revertAutoRefill();
		}
		else {
			new AutoRefillErrorListener(true).handleNonceError(error);
		}
	}

	/**
	 * Runs when the rider confirms the purchase dialog: it tracks the confirmation, then either
	 * stops for lack of connection or starts the nonce flow that leads to purchaseCredit.
	 */
	private void onPurchaseConfirmed(CreditPurchaseOption option, int position, DialogInterface dialog, int which) {
		trackOptionSelected(option, position, CreditOptionAction.Confirm.INSTANCE);

		if (!ConnectivityUtils.isConnected(this)) {
			DialogUtils.showNoConnectionDialog(this, null);
			setBuyInProgress(false); //allow another purchase attempt
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			onPurchaseNonceReadyForOption(option);
		}
	}

	/**
	 * Tracks the cancel and clears the guard so another option can be chosen.
	 */
	private void onPurchaseCancelled(CreditPurchaseOption option, int position, DialogInterface dialog, int which) {
		trackOptionSelected(option, position, CreditOptionAction.Cancel.INSTANCE);
		setBuyInProgress(false);
	}

	/**
	 * The nonce may be empty; purchaseCredit then gets a null payment method.
	 */
	private void onPurchaseNonceReady(CreditPurchaseOption option, Optional<PaymentMethod> nonce) throws Exception {
		progressLayout.setVisibility(View.VISIBLE);
		purchaseCredit(option, nonce.orElse(null));
	}

	/**
	 * No dialog is shown for a null error or a cancelled nonce flow. In every case the progress is
	 * hidden and buyInProgress is cleared so the rider can retry.
	 */
	private void onPurchaseNonceError(Throwable error) throws Exception {
		logger.error("Unable to generate nonce");
		boolean isCancelEx = (error instanceof NonceCreationException) &&
					((NonceCreationException) error).getCancelRequestCode() != null;

		if (error != null && !isCancelEx) {
			if (error instanceof TechnicalIssueException) {
				DialogUtils.showErrorDialog(this, getString(R.string.error_server));
			}
			else {
				DialogUtils.showErrorDialog(this, getString(R.string.gpay_regular_error));
			}
		}

		progressLayout.setVisibility(View.GONE);
		setBuyInProgress(false);
	}

	private void openPromoCodes(View v) {
		launchActivity(new Intent(this, PromoCodesActivity.class));
	}

	/**
	 * Launches the pass screen and then applies the activity transition.
	 */
	private void openViaPass(View view) {
		launchActivity(new Intent(this, ViaPassActivity.class));
		applyTransition();
	}

	/**
	 * Perform on create actions like initializing data members, preparing the functionality of UI control and
	 * UI initialization
	 *
	 * @param savedInstanceState Used to hold an instance of {@code Bundle} to reference to UI saved state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The refer-friends icon shows only when the city feature and the rider configuration both
        // allow it.
        if (toolbar != null) {
            referFriendsIcon = toolbar.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsIcon != null) {
                referFriendsIcon.setImageResource(AppThemeManager.Icons.getReferFriendsIcon());
                referFriendsIcon.setVisibility(AppThemeManager.Features.isReferFriendsVisible(getCurrentCity())
                        && AppThemeManager.Features.isReferFriendsAllowed(RiderConfigurationRepository.getInstance(this)) ? View.VISIBLE : View.GONE);
                referFriendsIcon.setOnClickListener(this);
            }
        }
		// Used after a successful purchase to store the new balance and reset the zero-balance
		// notice flag.
		rideCounterRepository =  new RideCounterRepository(this);

		noOptionsHolder = findViewById(R.id.rlRideCreditNoOptionsHolder);
		// Hidden until an account response with no purchase options calls showNoOptionsLayout.
		noOptionsHolder.setVisibility(View.GONE);
		topDivider = findViewById(R.id.topDivider);
		progressLayout = findViewById(R.id.progress_layout);
		screenContainer = findViewById(R.id.ride_credit_screen_container);
		purchaseOptionsList = findViewById(R.id.purchase_options_list);
		// setHasFixedSize lets the list skip re-measuring itself when adapter contents change.
		purchaseOptionsList.setHasFixedSize(true);
		purchaseOptionsList.setLayoutManager(new LinearLayoutManager(this));
		autoRefillLayout = findViewById(R.id.llAutorefill);
		autoRefillCheckbox = findViewById(R.id.billing_auto_refill);
		autoRefillCheckbox.setOnClickListener(this);
		// Keeps the TalkBack description in step with every checked change, whether from a tap or
		// from code.
		autoRefillCheckbox.setOnCheckListener(checked -> updateAutoRefillDescription(checked));
		autoRefillHelpText = findViewById(R.id.auto_refill_help_1);
		autoRefillHeaderText = findViewById(R.id.auto_refill_header);
		multiCurrencyInfoIcon = findViewById(R.id.ivMulticurrencyInfo);
		remainingCreditText = findViewById(R.id.tvRemainingCreditText);
		balanceText = findViewById(R.id.ride_credit_balance);
		profilesInfoText = findViewById(R.id.tvProfilesInfo);
		//set placeholder, the loading process will set this after account response will load
		balanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
		// Sets the label text for the current profile before any account data arrives.
		updateBalanceLabel();

		//do not load data if no connection
		if (!ConnectivityUtils.isConnected(this)) {
			// Without a connection, the dialog's dismiss finishes the activity. Everything below
			// is skipped, so viaPassLinkerBar stays null, which is why setViaPassVisibility checks
			// it.
			DialogUtils.showNoConnectionDialog(this, (dialog, which) -> closeOnNonceError(dialog, which));
			return;
		}

		String viaPassText = ViaRiderApplication.getInstance().getAccountRepository().getPassName();
		viaPassLinkerBar =  findViewById(R.id.open_via_pass);
		viaPassLinkerBar.setAnswerHint(getString(R.string.ride_credit_suggestion_hint_link_bar, viaPassText));
		viaPassLinkerBar.setOnClickListener(view -> openViaPass(view));

		if (!AppThemeManager.Features.isViaPassEnabled()) {
			setViaPassVisibility(View.GONE);
		}
		else {
			setViaPassVisibility(View.VISIBLE);
		}

		// The progress stays visible until the account request started by the API client callbacks
		// completes.
		progressLayout.setVisibility(View.VISIBLE);

		// With no current persona, the enabled state and colours are left as they are until the
		// account response applies them.
		PersonaInfo persona = ProfileUtils.getCurrentPersona();
		if (persona != null) {
			onPersonaTypeChanged(persona.getPersonaType());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the purchase guard when the screen stops, so a pending flow cannot block later
		// option clicks.
		setBuyInProgress(false);
	}

	/**
	 * Called when the user clicks on an option
	 *
	 * @param option   the option clicked.
	 * @param position the options's position in list
	 */
	@Override
	public void onOptionClicked(CreditPurchaseOption option, int position) {
		logger.debug("onOptionClicked. setIsABuyRidesButtonAlreadyClicked" + buyInProgress + " mIsPurchaseEnabled = " + isPurchaseEnabled);
		// Ignores the click while another purchase flow is open or while purchases are disabled
		// for this persona.
		if (!buyInProgress && isPurchaseEnabled) {
			setBuyInProgress(true);
			DialogUtils.showConfirmationDialog(
				this,
				option.getOptionConfirmation(),
				getString(R.string.confirm),
				(dialog, which) -> onPurchaseConfirmed(option, position, dialog, which),
				getString(R.string.cancel),
				(dialog,
				 which) -> onPurchaseCancelled(option, position, dialog, which),
				false);
		}
	}

	/**
	 * Requests a nonce for the option's price; on success it purchases with that nonce, and on
	 * failure onPurchaseNonceError resets the flow.
	 */
	public void onPurchaseNonceReadyForOption(CreditPurchaseOption option) {
		addDisposable(createPurchaseNonce(option)
			.subscribe(optional -> onPurchaseNonceReady(option, optional),
			   throwable -> onPurchaseNonceError(throwable)));
	}

	@Override
	protected void onProfileVisibilityChanged(boolean shouldBeVisible) {
		topDivider.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPersonaTypeChanged(PersonaType currentPersonaType) {
		// The adapter is null before the first account response, which then creates it with the
		// current isPurchaseEnabled. isPurchaseEnabled itself is assigned inside the expression
		// below.
		if (purchaseOptionsAdapter != null) {
			purchaseOptionsAdapter.setPurchaseEnabled( currentPersonaType.equals(PersonaType.PERSONAL));
		}
		//purchases are enabled for the personal profile only; auto-refill also needs the default payment method option
		final boolean setAutoRefillWithDefaultPmEnabled = (isPurchaseEnabled = currentPersonaType
                .equals(PersonaType.PERSONAL))
            && featureFlags.isAutoRefillWithDefaultPMEnabled();

		// Each label uses the enabled colour only when its own condition holds: purchases for the
		// balance texts, and purchases plus the feature flag for auto-refill.
		int colorDisabled = ContextCompat.getColor(this, R.color.auto_refill_description_disabled);
		int colorEnabled = ContextCompat.getColor(this, R.color.ride_credit_autorefill_color);

		remainingCreditText.setTextColor(isPurchaseEnabled ? colorEnabled : colorDisabled);
		balanceText.setTextColor(isPurchaseEnabled ? colorEnabled : colorDisabled);
		autoRefillHeaderText.setTextColor(setAutoRefillWithDefaultPmEnabled ? colorEnabled : colorDisabled);
		autoRefillHelpText.setTextColor(setAutoRefillWithDefaultPmEnabled ? ContextCompat.getColor(this, R.color.profile_ride_credit_text_color) : colorDisabled);
		autoRefillCheckbox.setImageResource(setAutoRefillWithDefaultPmEnabled ? R.drawable.autorefill_checkbox : R.drawable.autorefill_checkbox_disabled);
		// A disabled checkbox can only be changed again by the next persona change.
		autoRefillCheckbox.setEnabled(setAutoRefillWithDefaultPmEnabled);
		profilesInfoText.setTextColor(isPurchaseEnabled ? colorEnabled : colorDisabled);

		// Re-evaluates the voucher warning and profile info for the new persona.
		updateProfilesInfo();
	}

	private void updateBalanceLabel(){
		// The personal profile gets its own balance label string.
		remainingCreditText.setText(ProfileUtils.isPersonalProfile() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
	}

	/**
	 * TalkBack hint describes the action a tap will take: unselect when checked, select when
	 * unchecked.
	 */
	private void updateAutoRefillDescription(boolean checked) {
		if (checked) {
			autoRefillCheckbox.setContentDescription(getString(R.string.talkback_unselect_auto_refill));
		}
		else {
			autoRefillCheckbox.setContentDescription(getString(R.string.talkback_select_auto_refill));
		}
	}

	private void trackScreenOpened() {
		// The announcement entry point is used only if the extra is present and true and the
		// default payment method is NRCC. A failed lookup of the payment method falls back to
		// Boolean.FALSE, giving "side_menu".
		if (getIntent().hasExtra(EXTRA_OPEN_FROM_ANNOUNCEMENT) &&
					getIntent().getBooleanExtra(EXTRA_OPEN_FROM_ANNOUNCEMENT, false) &&
					ObjectUtils.resolveOrElse(() -> ProfileUtils
							.getDefaultPaymentMethod().getPaymentMethod()
						  .equals(PaymentMethodType.NRCC), Boolean.FALSE)) {
			AnalyticsTracker.getInstance().trackAnalyticsLog(new RideCreditScreenOpenedEvent(RideCreditEntryPoint.Announcement.INSTANCE.getValue()));
		}
		else {
			AnalyticsTracker.getInstance().trackAnalyticsLog(new RideCreditScreenOpenedEvent("side_menu"));
		}
	}

	private void trackOptionSelected(CreditPurchaseOption option, int position, CreditOptionAction creditAction) {
		// Logs the option id and its list position with the chosen action under the "credits_list"
		// source.
		AnalyticsTracker.getInstance().trackAnalyticsLog(new CreditOptionClickEvent("credits_list", position, option.getId(), creditAction));
	}

	/**
	 * The payment method is null when no nonce was produced. Success is handled by
	 * CreditPurchaseResponseListener and failure by CreditPurchaseErrorListener, and both clear
	 * the purchase guard.
	 */
	private void purchaseCredit(@NonNull CreditPurchaseOption option, @Nullable PaymentMethod paymentMethod) {
		progressLayout.setVisibility(View.VISIBLE);
		new MakePurchaseRequest(
			getWhoAmI(),
			getCityId(),
			option.getId(),
			null,
			getClientDetails(),
			paymentMethod,
			new CreditPurchaseResponseListener(option),
			new CreditPurchaseErrorListener(option))
			.send();
	}

	/**
	 * Builds the payment request from the option's price in cents and its currency, and tags the
	 * nonce with PURCHASE_CREDIT and the option id.
	 */
	private io.reactivex.Single<Optional<PaymentMethod>> createPurchaseNonce(CreditPurchaseOption option) {
		return generatePaymentNonce(new PaymentRequest(option.getAmountToPayInCents(),
						    							 option.getCurrency(), false, true),
							PaymentAction.PURCHASE_CREDIT, String.valueOf(option.getId()));
	}

	private void setAutoRefill(boolean isAutoRefillOn, Optional<PaymentMethod> nonceResult) {
		// An empty nonce is sent as null, which is the case when disabling.
		new SetAutoRefillRequest(getWhoAmI(), getCityId(), isAutoRefillOn, getClientDetails(), nonceResult.orElse(null), new AutoRefillResponseListener(this),
														 new AutoRefillErrorListener(true))
						.send();
	}

	private void updateBalance(AccountBalance accountBalance) {
		// A null or empty balance string shows the empty-balance placeholder instead.
		if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
			String creditBalanceText = getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim());
			balanceText.setText(creditBalanceText);
		}
		else {
			balanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
		}

		//Return the balance to the calling screen
		Intent intent = new Intent();
		// The extra carries the untrimmed string, which may be null or empty.
		intent.putExtra(EXTRA_RIDE_CREDIT_BALANCE, accountBalance.getBalanceAsString());
		setResult(RESULT_OK, intent);

		// Example: a credit balance of 999.5 sets the flag to true; 1000.0 sets it to false.
		hasLowBalance = accountBalance.getBalanceRideCredit().doubleValue() < 1000.0;
	}

	private void setBuyInProgress(boolean inProgress) {
		buyInProgress = inProgress;
		logger.debug("setIsABuyRidesButtonAlreadyClicked = " + buyInProgress);
	}

	private void setViaPassVisibility(int visibility) {
		// The bar is null before onCreate looks it up, and it stays null when onCreate returns
		// early without a connection.
		if (viaPassLinkerBar != null) {
			viaPassLinkerBar.setVisibility(visibility);
		}
	}

	/**
	 * Replaces the main container with the no-options view. This view shows the same balance text
	 * rules as updateBalance and links to promo codes.
	 */
	private void showNoOptionsLayout(AccountBalance accountBalance) {
		CustomTextView remainingCreditValue = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditText);
		CustomTextView creditBalanceValue = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditValue);
		LinearLayout promoCodeHolder = noOptionsHolder.findViewById(R.id.llRideCreditPromoCodeBtn);
		CustomTextView comingSoonCaption = findViewById(R.id.tvRideCreditComingSoon);
		// The coming-soon caption is looked up on the activity, not inside noOptionsHolder.
		comingSoonCaption.setVisibility(AppThemeManager.Features.isComingSoonVisible() ? View.VISIBLE : View.GONE);

		remainingCreditValue.setText(ProfileUtils.isPersonalProfile() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);

		if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
			String creditBalanceText = getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim());
			creditBalanceValue.setText(creditBalanceText);
		}
		else {
			creditBalanceValue.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
		}

		promoCodeHolder.setOnClickListener(view -> openPromoCodes(view));

		screenContainer.setVisibility(View.GONE);
		noOptionsHolder.setVisibility(View.VISIBLE);
	}

	/**
	 * Dismiss handler for the no-connection dialog in onCreate; it closes the screen, since no
	 * data was loaded.
	 */
	private void closeOnNonceError(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Reads the current persona's default payment method. A voucher default on the personal
	 * profile takes priority over the general multi-profile info text.
	 */
	private void updateProfilesInfo() {
		PaymentMethodDetails defaultPM = ProfileUtils.getPaymentMethodDetails(ProfileUtils.getCurrentPersona().getDefaultPaymentMethodId());

		//Warn about a voucher default payment method on the personal profile
		if (defaultPM != null && PaymentMethodType.VOUCHER.equals(defaultPM.getPaymentMethod())
				&& PersonaType.PERSONAL.equals(ProfileUtils.getCurrentPersona().getPersonaType())) {
			profilesInfoText.setText(getString(R.string.voucher_warning,
												getString(R.string.ride_credit_title),
												ProfileUtils.getPaymentMethodDisplayName(defaultPM)));
			profilesInfoText.setVisibility(View.VISIBLE);
		}
		else {
			//Show profile info text only when more than one profile exists
			profilesInfoText.setVisibility(ProfileUtils.getProfilesCount() > 1 ? View.VISIBLE : View.GONE);
			profilesInfoText.setText(getString(R.string.profile_ride_credit_info));
		}
	}

	/**
	 * Success handler for MakePurchaseRequest. It reloads the account and then updates the
	 * session, logs the purchase, clears the busy state and shows the server's message.
	 */
	private class CreditPurchaseResponseListener implements ResponseListener<MakePurchaseResponse> {
		private CreditPurchaseOption option;
		private CreditPurchaseResponseListener(CreditPurchaseOption option) {
			this.option = option;
		}

		@Override
		public void onResponse(MakePurchaseResponse response) {
			// The reload passes the fresh account response, together with the purchase response,
			// to handlePurchaseAccount.
			loadAccount((success) -> this.handlePurchaseAccount(response, success),
								(error) -> this.onPurchaseError(error),
								new RequestFailureInvestigation(RideCreditActivity.CreditPurchaseResponseListener.class,
								   "onActivityResult"));
		}

		private void onPurchaseError(APIError error) {
		}

		private void handlePurchaseAccount(MakePurchaseResponse response, GetAccountResponse refetchedAccount) {
			handlePurchaseResponse(refetchedAccount, response);
		}

		/**
		 * Uses the reloaded account when present and falls back to the account carried in the
		 * purchase response.
		 */
		private void handlePurchaseResponse(GetAccountResponse refetchedAccount, MakePurchaseResponse response) {
			// Update session data
			final RiderAccount updatedRiderAccount = refetchedAccount != null ? refetchedAccount.getRiderAccount() : response.getAccount();
			ViaRiderApplication.getInstance().getAccountRepository().setRiderAccount(updatedRiderAccount);
			updateProfileView();

			// The analytics event records price and credit in cents, a "Success" status, and
			// whether a ride is in progress.
			if (option != null) {
				HashMap<String, String> map = new HashMap<>();
				map.put("purchase_price", String.valueOf(option.getAmountToPayInCents()));
				map.put("credit_value", String.valueOf(option.getAmountGrantedInCents()));
				map.put("status", "Success");
				if (hasCurrentRide()) {
					map.put("during_ride", "Yes");
				}
				else {
					map.put("during_ride", "No");
				}

				AnalyticsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, map);
			}

			// Clears the guard and progress before showing the message, so the list is usable
			// again once the dialog closes.
			setBuyInProgress(false);
			progressLayout.setVisibility(View.GONE);

			final RiderAccount riderAccount = updatedRiderAccount;

			// Prompt the rider that the payment succeeded.
			DialogUtils.showMessage(RideCreditActivity.this, response.getMessage(), (dialog, which) -> {
				updateBalance(riderAccount.getAccountBalance());
			});

			// Store the new balance and reset the zero balance notice flag.
			rideCounterRepository.setLastBalanceValue(riderAccount.getAccountBalance().getBalanceRideCredit());
			rideCounterRepository.setBalanceGoesToZeroShown(false);
		}
	}

	/**
	 * Failure handler for MakePurchaseRequest: it logs a "Failure" purchase event, clears the busy
	 * state, then chooses an announcement or an error dialog by error type.
	 */
	private class CreditPurchaseErrorListener implements ErrorListener {
		private CreditPurchaseOption option;
		private CreditPurchaseErrorListener(CreditPurchaseOption option) {
			this.option = option;
		}

		@Override
		public void onErrorResponse(APIError error) {
			if (option != null) {
				HashMap<String, String> map = new HashMap<>();
				map.put("purchase_price", String.valueOf(option.getAmountToPayInCents()));
				map.put("credit_value", String.valueOf(option.getAmountGrantedInCents()));
				map.put("status", "Failure");
				if (hasCurrentRide()) {
					map.put("during_ride", "Yes");
				}
				else {
					map.put("during_ride", "No");
				}

				AnalyticsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, map);
			}

			setBuyInProgress(false);
			progressLayout.setVisibility(View.GONE);
			try {
				// throwApiError raises the error so the catch blocks below can branch on its
				// concrete type.
				throwApiError(error, AccessFromScreenEnum.RideCredit);
			}
			catch (CreditCardInvalid | PaymentError ex) {
				// Card and payment errors show their announcement when one is attached, otherwise
				// a plain error dialog.
				if (ex.getAnnouncement() != null) {
					showAnnouncement(ex.getAnnouncement());
				}
				else {
					showErrorDialog(error, null);
				}
			}
			catch (APIError ex) {
				// Other API errors show an error announcement when the handler takes it, else an
				// error dialog.
				if (!AnnouncementHandler.showErrorAnnouncement(RideCreditActivity.this, ex)) {
					showErrorDialog(error, null);
				}
			}
			catch (Throwable ex) {
				// Any other throwable shows an error dialog for that throwable itself.
				showErrorDialog(ex, null);
			}
		}
	}

	/**
	 * Success handler for SetAutoRefillRequest; it reloads the account before updating the session
	 * and balance.
	 */
	private class AutoRefillResponseListener implements ResponseListener<SetAutoRefillResponse> {
		private Activity activity;
		private AutoRefillResponseListener(Activity activity) {
			this.activity = activity;
		}
		@Override
		public void onResponse(SetAutoRefillResponse response) {
			loadAccount((success) -> this.handleAccountFetched(response, success),
								(error) -> this.onAutoRefillError(error),
								new RequestFailureInvestigation(RideCreditActivity.AutoRefillResponseListener.class,
								   "onActivityResult"));
		}

		private void onAutoRefillError(APIError error) {
		}

		private void handleAccountFetched(SetAutoRefillResponse setAutoRefillResponse, GetAccountResponse accountResponse) {
			handleAutoRefillResponse(accountResponse, setAutoRefillResponse);
		}

		/**
		 * Prefers the reloaded account over the one in the auto-refill response; if both are null,
		 * the stored account is left untouched.
		 */
		private void handleAutoRefillResponse(GetAccountResponse refreshAccountResponse, SetAutoRefillResponse response) {
			RiderAccount updatedRiderAccount =
				refreshAccountResponse != null ? refreshAccountResponse.getRiderAccount() : response.getRiderAccount();
			if (updatedRiderAccount != null) {
				ViaRiderApplication.getInstance().getAccountRepository().setRiderAccount(updatedRiderAccount);
			}

			// Hides the progress shown by toggleAutoRefill.
			progressLayout.setVisibility(View.GONE);

			updateProfileView();
			// With a server message, the balance updates only after the dialog is dismissed;
			// without one, it updates at once.
			if (response.getMessage() != null) {
				final RiderAccount account = updatedRiderAccount;
				DialogUtils.showMessage(activity, response.getMessage(),
											(dialog, which) -> onBalanceDialogConfirmed(account, dialog, which));
			}
			else {
				updateBalance(ObjectUtils.resolveOrNull(updatedRiderAccount::getAccountBalance));
			}

		}

		private void onBalanceDialogConfirmed(RiderAccount updatedAccount, DialogInterface dialog, int which) {
			updateBalance(ObjectUtils.resolveOrNull(updatedAccount::getAccountBalance));
		}

	}

	/**
	 * Handles auto-refill failures. The constructor flag is the state being reverted from; every
	 * call site passes true, so a revert leaves the checkbox unchecked.
	 */
	private class AutoRefillErrorListener implements ErrorListener {
		private final boolean autoRefillChecked;

		/**
		 * Used for nonce failures that are neither an APIError nor a cancellation.
		 */
		void handleNonceError(Throwable nonceCreationException) {
			this.revertAutoRefill();
			showErrorDialog(nonceCreationException, null);
		}

		@Override
		public void onErrorResponse(APIError error) {
			// Reverts the checkbox and hides the progress before reporting the error.
			this.revertAutoRefill();
			try {
				// Rethrows the error so the catch blocks can branch on its concrete type.
				throw error;
			}
			catch (CreditCardInvalid | PaymentError ex) {
				if (ex.getAnnouncement() != null) {
					showAnnouncement(ex.getAnnouncement());
				}
				else {
					showErrorDialog(error, null);
				}
			}
			catch (APIError ex) {
				showErrorDialog(error, null);
			}
		}

		private void revertAutoRefill() {
			// Sets the opposite of the stored flag and clears the busy indicator that onClick
			// checks.
			autoRefillCheckbox.setChecked(!autoRefillChecked);
			progressLayout.setVisibility(View.GONE);
		}

		private AutoRefillErrorListener(boolean autoRefillChecked) {
			this.autoRefillChecked = autoRefillChecked;
		}
	}

	/**
	 * Handles the account response by storing the account and its purchase options. It then shows
	 * either the no-options layout or the full screen with balance, auto-refill, options list and
	 * pass bar.
	 */
	private class AccountResponseListener implements ResponseListener<GetAccountResponse> {
		@Override
		public void onResponse(GetAccountResponse response) {
			// Later API client connections no longer reload the account.
			shouldConnect = false;

			ViaRiderApplication.getInstance().getAccountRepository().setAccountResponse(response);
			//save credit purchase options in cash
			ViaRiderApplication.getInstance().getCreditRepository().saveCreditPurchaseOptions(response);
			AccountBalance accountBalance = response.getRiderAccount().getAccountBalance();

			updateProfileView();

			//if the no options feature flag is on and we have no CreditPurchaseOptions - show no options layout
			if (AppThemeManager.Features.isNoOptionsLayoutEnabled() && (response.getCreditPurchaseOptions() == null ||
					response.getCreditPurchaseOptions().isEmpty())) {
				// Applies only when the feature flag is on and the options list is null or empty.
				showNoOptionsLayout(accountBalance);
			}
			else {
				updateBalance(accountBalance);

				//If user not subscribed , don't show ViaPass linker bar
				if ((response.getSubscriptionPurchaseOptions() != null &&
							 !response.getSubscriptionPurchaseOptions().isEmpty() ||
								response.getRiderAccount().getActiveSubscription() != null) &&
								AppThemeManager.Features.isViaPassEnabled()) {
					setViaPassVisibility(View.VISIBLE);
				}
				else {
					setViaPassVisibility(View.GONE);
				}

				// Without BuyRidesInfo, the screen cannot be built, and the else branch shows a
				// server error that closes the activity.
				BuyRidesInfo buyRidesInfo = response.getBuyRidesInfo();
				if (buyRidesInfo != null) {
					updateBalanceLabel();
					autorefillConfirmationText = response.getBuyRidesInfo().getAutorefillConfirmationText();
					// Setting the checked state fires the check listener, which updates the
					// TalkBack description to match.
					autoRefillCheckbox.setChecked(accountBalance.getDoAutoRefill());
					autoRefillHelpText.setText(response.getBuyRidesInfo().getAutorefillSubHeader());

					TextPaint currencyPaint = new TextPaint();
					currencyPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
					currencyPaint.setTypeface(TypefaceUtils.getTypeface(RideCreditActivity.this,
																				 R.string.typeface_thin));

					// The adapter is built only when options are present; the persona is applied
					// first, so the adapter receives the current enabled state.
					if (response.getCreditPurchaseOptions() != null) {
						final PersonaInfo persona = ProfileUtils.getCurrentPersona();
						if (persona != null) {
							isPurchaseEnabled = persona.getPersonaType().equals(PersonaType.PERSONAL);
							onPersonaTypeChanged(persona.getPersonaType());
						}
						purchaseOptionsAdapter = new CreditPurchaseOptionsAdapter(RideCreditActivity.this,
																									response.getCreditPurchaseOptions(),
																									RideCreditActivity.this, 0, isPurchaseEnabled);
						purchaseOptionsList.setAdapter(purchaseOptionsAdapter);
						purchaseOptionsAdapter.notifyDataSetChanged();
						// The screen-opened event is logged only when an options list is shown.
						trackScreenOpened();
					}

					//If user already subscribed into VIA pass , don't show ViaPass linker bar
					if (response.getRiderAccount().getActivated() &&
								response.getRiderAccount().getActiveSubscription() != null) {
						// This overrides the visibility chosen above whenever the account is
						// activated and has an active subscription.
						setViaPassVisibility(View.GONE);
					}

					autoRefillHeaderText.setText(response.getBuyRidesInfo().getAutorefillHeader());
					String multiCurrencyMessage = response.getRiderAccount().getAccountBalance().getMultiCurrencyMessage();
					// The info icon shows and opens the message only when the balance has a
					// multi-currency message.
					if (multiCurrencyMessage != null) {
						multiCurrencyInfoIcon.setOnClickListener(v -> showMultiCurrencyMessage(multiCurrencyMessage, v));
						multiCurrencyInfoIcon.setVisibility(View.VISIBLE);

					}
					else {
						// INVISIBLE keeps the icon's space in the layout so surrounding views do
						// not shift.
						multiCurrencyInfoIcon.setVisibility(View.INVISIBLE);
					}

					screenContainer.setVisibility(View.VISIBLE);
					updateProfileView();

					// Expands the checkbox's touch area by the same padding on all four sides. The
					// action is posted to its parent layout so it runs after layout, when view
					// bounds are known.
					final int extraClickPadding = getResources().getDimensionPixelSize(R.dimen.extra_click_padding);
					Runnable expandedTouchTrigger =
						ActivityUtil.getTouchDelegateAction(autoRefillCheckbox,
																								true,
																								extraClickPadding,
																								extraClickPadding,
																								extraClickPadding,
																								extraClickPadding);

					if (expandedTouchTrigger != null) {
						autoRefillLayout.post(expandedTouchTrigger);
					}

					updateProfilesInfo();
				}
				else {
					// Dismissing this message finishes the activity.
					DialogUtils.showMessage(RideCreditActivity.this, getString(R.string.error_server),
												(dialog, which) -> onDismissFinish(dialog, which));
				}
			}
			// Hides the progress on every response path, including the no-options and server-error
			// ones.
			progressLayout.setVisibility(View.GONE);

		}

		private void onDismissFinish(DialogInterface dialog, int which) {
			finish();
		}

		private void showMultiCurrencyMessage(String multiCurrencyMessage, View v) {
			DialogUtils.showDialog(RideCreditActivity.this, null, multiCurrencyMessage, getString(R.string.got_it));
		}
	}

	/**
	 * Error handler for GetAccountRequest. It hides the progress and restores the balance label,
	 * then shows an error dialog.
	 */
	private class BalanceErrorListener implements ErrorListener {
		@Override
		public void onErrorResponse(APIError error) {
			progressLayout.setVisibility(View.GONE);
			updateBalanceLabel();

			try {
				// Rethrows the error so the catch blocks can branch on its concrete type; a
				// TException finishes the activity once its dialog is dismissed.
				throw error;
			}
			//Finish activity on terminal error
			catch (TException ex) {
				showErrorDialog(error, (dialog, which) -> onBalanceErrorDismissed(dialog, which));
			}
			catch (APIError ex) {
				// Other API errors leave the screen open, with the placeholder balance.
				showErrorDialog(error, null);
			}

		}

		private void onBalanceErrorDismissed(DialogInterface dialog, int which) {
			finish();
		}
	}

}

/*
 * Shows the rider's account screen and lets the rider edit it: name, email, phone, photo, payment
 * method, profiles and sub-services, the mailing-list and WAV toggles or a special-settings entry,
 * email-verification resend and logout. onCreate binds the views and reads the email-verification
 * state, and onResume fills the screen from the cached account response held by the application's
 * account repository. When the API client callback fires, handleConnectionFailure loads the
 * account, and AccountResponseListener stores the fresh response, rebinds the sections and applies
 * disabled or hidden fields. onActivityResult keeps child-screen results in
 * pendingChangePaymentIntent or pendingEditAccountIntent, and the next account response uses them
 * and clears them. The riderProfile field is the shared copy that the edit, toggle and persona
 * flows read and replace.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.adapters.services.ServicesAdapter;
import via.rider.adapters.ProfileAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.account.AccountScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LogoutAnalyticsLog;
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog;
import via.rider.analytics.logs.concessions.ConcessionToggleChangeResultAnalyticsLog;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.EmailVerificationResendView;
import via.rider.configurations.Country;
import via.rider.dialog.AnnouncementDialog;
import via.rider.eventbus.event.ProfileRefreshEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.services.ActiveSubService;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.request.LogoutRequest;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.LogoutResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.wav.WavToggleAnalyticsLog;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ApiClientConnectionListener;
import via.rider.managers.AppThemeManager;
import via.rider.managers.SessionManager;
import via.rider.model.ProfileItem;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.util.ProfileUtils;
import via.rider.util.WavUtils;
import via.rider.util.ImageLoader;
import via.rider.util.GravityResolver;
import via.rider.util.NameFormatter;
import via.rider.util.CountryResolver;
import via.rider.util.DialogUtils;
import via.rider.util.RideFeedbackUtils;
import via.rider.util.login.LoginUtils;
import via.rider.util.concession.ConcessionUtils;

/**
 * The activity is its own OnCheckedChangeListener, so a single onCheckedChanged serves both the
 * mailing-list switch and the WAV switch and tells them apart by view id.
 */
public class ProfileActivity extends BaseUserPhotoActivity implements CompoundButton.OnCheckedChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(ProfileActivity.class);
    private View profileForm;
    private View nameRow;
    private View phoneRow;
    private View emailRow;
    private View passwordLink;
    private View logoutButton;
    private View progressLayout;
    private CustomTextView nameText;
    private CustomTextView emailText;
    private CustomTextView phoneText;
    private LinearLayout countryCodeLayout;
    private CustomTextView cardNameText;
    private CustomTextView cardDigitsText;
    private CustomTextView profilesTitle;
    private LinearLayout subscribeEmailContainer;
    private View cardDotsView;
    private ImageView cardLogo;
    private EmailVerificationResendView resendEmailView;
    private ImageView countryFlag;
    private ImageView defaultLogo;
    private RelativeLayout wavToggleContainer;
    private CustomTextView wavToggleDescription;
    private Switch wavToggle;
    private Switch subscribeEmailToggle;
    private LinearLayout specialSettingsLayout;
    private CustomTextView specialSettingsText;
    private RecyclerView profilesList;
    private View profilesDivider;
    private ServicesAdapter servicesAdapter;
    private ProfileAdapter profilesAdapter;
    private ImageView wavToggleIcon;
    private View subservicesLayout;
    private RecyclerView servicesList;
    private CustomTextView subscribeEmailAcknowledgement;
    private LinearLayout paymentMethodLayout;
    /**
     * Latest rider profile. It stays null until the first account response or profile update sets
     * it, and it is replaced after each successful mailing-list or WAV update. The edit screen and
     * the toggle requests receive this object.
     */
    private RiderProfile riderProfile;
    /**
     * Result data under request code 23 that carries both the announcement and the new persona id.
     * It waits here until the next account response switches persona and shows the announcement,
     * and then it is reset to null.
     */
    private Intent pendingChangePaymentIntent = null;
    /**
     * Edit-account result that carries a message or an announcement. The next account response
     * shows it and then resets this field to null.
     */
    private Intent pendingEditAccountIntent = null;
    /**
     * Shared email-verification state from AccountCacheHolder. Its resent flag decides which state
     * the resend view shows.
     */
    private EmailVerificationRepository emailVerificationRepository;

    @Override
    public int getLayoutResId() {
        return R.layout.profile;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initViews, which reads isEmailResent to set the resend view's
        // first state.
        emailVerificationRepository = AccountCacheHolder.getInstance().getEmailState();
        initViews(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the toolbar home button is handled here, and it closes the screen. Any other item
        // goes to the base class, which decides the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds profiles, email and payment method from the cached account response on each
        // resume, so values changed while another screen was on top show up here.
        refreshProfileViews();
    }

    private void initViews(Bundle savedInstanceState) {
        profileForm = findViewById(R.id.profile_form);
        nameRow = findViewById(R.id.llName);
        // The name, email and phone rows share editAccountClickListener, which picks the field to
        // edit from the clicked row's id.
        nameRow.setOnClickListener(editAccountClickListener);
        setTalkbackEditLabel(R.string.name, nameRow);

        emailRow = findViewById(R.id.llEmail);
        emailRow.setOnClickListener(editAccountClickListener);
        setTalkbackEditLabel(R.string.prompt_email, emailRow);

        phoneRow = findViewById(R.id.llPhoneNumber);
        phoneRow.setOnClickListener(editAccountClickListener);
        setTalkbackEditLabel(R.string.profile_phone_number, phoneRow);

        nameText = findViewById(R.id.tvName);
        profilesTitle = findViewById(R.id.tvProfilesTitle);
        phoneText = findViewById(R.id.cell_phone);
        countryCodeLayout = findViewById(R.id.llCountryCode);
        // The provider supplies CENTER_VERTICAL for left-to-right and END plus CENTER_VERTICAL for
        // right-to-left. The resolved value is applied to the row that holds the country code.
        GravityResolver.GravityProvider<Integer> gravityProvider = new GravityResolver.GravityProvider<Integer>() {
            @Override
            public Integer forLtr() {
                return Gravity.CENTER_VERTICAL;
            }

            @Override
            public Integer forRtl() {
                return Gravity.END | Gravity.CENTER_VERTICAL;
            }
        };
        int gravity = GravityResolver.resolve(ProfileActivity.this, gravityProvider);
        // The cast requires countryCodeLayout to sit directly inside a LinearLayout in the layout
        // file; if it does not, this line throws ClassCastException.
        LinearLayout linearLayout = (LinearLayout) countryCodeLayout.getParent();
        linearLayout.setGravity(gravity);
        emailText = findViewById(R.id.tvEmail);
        passwordLink = findViewById(R.id.change_password_link);
        cardNameText = findViewById(R.id.tvCardName);
        cardDigitsText = findViewById(R.id.tvCardDigits);
        cardLogo = findViewById(R.id.ivCardLogo);
        cardDotsView = findViewById(R.id.llDots);
        progressLayout = findViewById(R.id.progress_layout);
        paymentMethodLayout = findViewById(R.id.llPaymentMethod);
        paymentMethodLayout.setOnClickListener(this::openPaymentMethods);
        // Initial visibility comes from the UI variant only. refreshProfileViews later also hides
        // the row for restricted accounts.
        paymentMethodLayout.setVisibility(AppThemeManager.UiVariant.isPaymentMethodEnabled() ? View.VISIBLE : View.GONE);
        setTalkbackEditLabel(R.string.profile_payment_method, paymentMethodLayout);

        countryFlag = findViewById(R.id.ivCountryCode);
        // Shows the default country's flag until an account response supplies the ISO country of
        // the rider's phone.
        setCountryFlag(CountryResolver.getDefaultCountry(this));
        logoutButton = findViewById(R.id.btnLogout);
        // The null check lets a layout leave out the logout button without a crash.
        if (logoutButton != null) {
            logoutButton.setOnClickListener(this::onLogoutClick);
        }
        initPhotoViews(savedInstanceState);
        // Callers can open the screen directly in photo editing with this boolean extra. It is
        // read after initPhotoViews so the photo views already exist.
        boolean startWithEditPhoto = getIntent().getBooleanExtra("profile.activity.edit.photo.action", false);
        if (startWithEditPhoto) {
            startEditPhoto();
        }

        profilesList = findViewById(R.id.rvProfiles);
        profilesDivider = findViewById(R.id.rvProfilesDivider);
        // With nested scrolling off, the list scrolls together with the surrounding form instead
        // of on its own.
        profilesList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        profilesList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        profilesList.addItemDecoration(itemDecoration);
        // The adapter starts with an empty list, and refreshProfileViews fills it from
        // ProfileUtils on each resume.
        profilesAdapter = new ProfileAdapter(this, new ArrayList<>(), true, profileItemListener);
        profilesList.setAdapter(profilesAdapter);
        resendEmailView = findViewById(R.id.resendEmailView);
        resendEmailView.setResendButtonClickListener(this::onResendEmailClick);
        // The resend view starts in whatever state the shared repository recorded, so a resend
        // done earlier is still reflected here.
        resendEmailView.updateResendState(emailVerificationRepository.isEmailResent());

        subservicesLayout = findViewById(R.id.layout_subservices);
        initWavViews();

        // First bind uses the cached account response. Each new account response binds the
        // sub-services again.
        bindSubServices();
    }

    /**
     * Opens the concessions screen with the cached WAV info and the same "edit_account" source
     * that getScreenName returns. If any step of the title chain resolves to nothing,
     * resolveOrElse passes an empty page title instead.
     */
    private void openConcessions(View view) {
        Intent wavIntent = ConcessionsActivity.createIntent(ProfileActivity.this,
            ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getWavInfo(),
            "edit_account",
            ObjectUtils.resolveOrElse(() -> ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getConcessionSettings().concessionActivityTitles.pageTitle, ""));
        launchActivity(wavIntent);
    }

    /**
     * The mailing-list row ends up visible only when the contact has the subscription feature
     * enabled and the trimmed marketing text is not empty; in every other case the container is
     * set to GONE. The switch state and listener are set before that check, so they are correct
     * whenever the row is visible.
     */
    private void bindSubscribeEmail(final RiderProfile profile) {
        subscribeEmailAcknowledgement = findViewById(R.id.tvSubscribeEmailAcknowledgement);
        subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
        subscribeEmailToggle = findViewById(R.id.subcribeEmailToggle);
        // Trimming makes whitespace-only text count as empty, which hides the row.
        String title = profile.getMarketingToggleText().trim();
        boolean isTitleEmpty = title.isEmpty();
        final ContactDetails contact = profile.getContact();
        // Goes through the helper so that setting the stored state does not fire onCheckedChanged
        // and send a profile update.
        setSubscribeEmailChecked(ObjectUtils.resolveOrElse(() -> contact.isSubscribedToMailingList(), false));
        subscribeEmailToggle.setOnCheckedChangeListener(this);
        subscribeEmailAcknowledgement.setText(title);
        subscribeEmailContainer.setVisibility(View.VISIBLE);
        if (ObjectUtils.resolveOrElse(() -> contact.isMailingListSubscriptionFeatureEnabled(), false) && !isTitleEmpty) {
            setSubscribeEmailChecked(ObjectUtils.resolveOrElse(() -> contact.isSubscribedToMailingList(), false));
            subscribeEmailToggle.setOnCheckedChangeListener(this);
            subscribeEmailAcknowledgement.setText(title);
            subscribeEmailContainer.setVisibility(View.VISIBLE);
        } else {
            subscribeEmailContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the listener around setChecked so a programmatic change does not reach
     * onCheckedChanged, which would send an update request, and then attaches this activity again.
     */
    private void setSubscribeEmailChecked(boolean isSubscribed) {
        subscribeEmailToggle.setOnCheckedChangeListener(null);
        subscribeEmailToggle.setChecked(isSubscribed);
        subscribeEmailToggle.setOnCheckedChangeListener(this);
    }

    /*
     * WAV Toggle logic
     */

    private void initWavViews() {
        wavToggleContainer = findViewById(R.id.rlWavToggleContainer);
        wavToggleDescription = findViewById(R.id.tvWavToggleDescription);
        wavToggle = findViewById(R.id.wavToggle);
        wavToggleIcon = findViewById(R.id.ivWavToggleIcon);
        specialSettingsLayout = findViewById(R.id.llSpecialSettings);
        specialSettingsLayout.setOnClickListener(this::openConcessions);
        setTalkbackEditLabel(R.string.special_settings, specialSettingsLayout);
    }

    /**
     * Gives the view's click action a spoken label: the talkback_edit string formatted with the
     * string named by stringId.
     */
    private void setTalkbackEditLabel(int stringId, View view) {
        String item = getResources().getString(stringId);
        final String editLabel = getResources().getString(R.string.talkback_edit, item);
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                // Uses the standard ACTION_CLICK id with a custom label, so screen readers
                // announce the edit label for the row's ordinary click.
                AccessibilityNodeInfoCompat.AccessibilityActionCompat customClick =
                    new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                        editLabel);
                info.addAction(customClick);
            }
        });
    }

    // Shows either the special settings entry or the WAV toggle, depending on what the account offers
    private void bindConcessionSettings(@Nullable GetAccountConcessionsSettings concessionSettings, @Nullable WavInfo wavInfo) {
        // Concession settings take priority. When they say to show, the WAV toggle is hidden even
        // if WAV info exists, and the WAV branch runs only when they do not.
        if (ObjectUtils.resolveOrElse(() -> concessionSettings.isShouldShow(), false)) {
            wavToggleContainer.setVisibility(View.GONE);
            specialSettingsText = findViewById(R.id.tvSpecialSettings);
            // The content description joins the menu title and the talkback suffix with no
            // separator.
            specialSettingsText.setContentDescription(concessionSettings.getMenuTitle()
                + getResources().getString(R.string.talkback_special_settings));
            // An empty menu title keeps the text the layout already has.
            if (!TextUtils.isEmpty(concessionSettings.getMenuTitle())) {
                specialSettingsText.setText(concessionSettings.getMenuTitle());
            }
            specialSettingsText.setVisibility(View.VISIBLE);
            specialSettingsLayout.setVisibility(View.VISIBLE);
        } else if (wavInfo != null) {
            specialSettingsLayout.setVisibility(View.GONE);
            // The title is set before setWavChecked because updateWavContentDescription formats
            // the title it reads from this view.
            wavToggleDescription.setText(wavInfo.getWavTitle());
            setWavChecked(wavInfo.isWav());
            wavToggleContainer.setVisibility(View.VISIBLE);
        } else {
            // With neither concession settings to show nor WAV info, both entries are hidden.
            wavToggleContainer.setVisibility(View.GONE);
            specialSettingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the switch without firing onCheckedChanged, then updates the icon and the spoken
     * description so they match the new state.
     */
    private void setWavChecked(boolean checked) {
        wavToggle.setOnCheckedChangeListener(null);
        wavToggle.setChecked(checked);
        wavToggle.setOnCheckedChangeListener(this);
        wavToggleIcon.setImageResource(checked ? R.drawable.ic_wav_toggle_enabled_account : R.drawable.ic_wav_toggle_disabled_account);
        updateWavContentDescription(checked);
    }

    /**
     * When checked, the switch gets talkback_turn_off_wav, otherwise talkback_turn_on_wav; either
     * string is formatted with the WAV title currently shown.
     */
    private void updateWavContentDescription(boolean isChecked) {
        if (wavToggleDescription != null) {
            int talkbackId = isChecked ? R.string.talkback_turn_off_wav : R.string.talkback_turn_on_wav;
            String output = getResources().getString(talkbackId);
            wavToggle.setContentDescription(String.format(output, wavToggleDescription.getText()));
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void setCountryFlag(Country country) {
        countryFlag.setImageResource(country.getFlagResId());
    }

    /* **********************************************************
     *
     * Listeners
     *
     ***********************************************************/

    @Override
    public void onApiClientConnected(Bundle bundle) {
        // Shows progress while the account loads. hideProgress in AccountResponseListener or
        // ErrorResponseHandler clears it.
        super.onApiClientConnected(bundle);
        logger.debug("onConnected()");
        progressLayout.setVisibility(View.VISIBLE);
        // The callback does not look at its connected flag; it loads the account through
        // handleConnectionFailure in every case.
        runWithApiClient(new ApiClientConnectionListener() {
            @Override
            public void onResult(boolean connected) {
                handleConnectionFailure(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
            }
        }, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);
        logger.debug("onConnectionFailed()");
        progressLayout.setVisibility(View.VISIBLE);
        // If Play services offers a resolution, it is started for a result. A SendIntentException
        // is only logged.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            // With no resolution, progress is hidden and the error code is logged.
            hideProgress();
            logger.error("onConnectionFailed() with error: " + result.getErrorCode());
        }
        // Both branches then request the account load the same way as the connected path does.
        runWithApiClient(new ApiClientConnectionListener() {
            @Override
            public void onResult(boolean connected) {
                handleConnectionFailure(new RequestFailureInvestigation(getClass(),
                    "onApiClientConnectionFailed"));
            }
        }, new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
    }

    /**
     * Opens EditAccountInfoActivity with the current riderProfile and the field type that matches
     * the clicked row.
     */
    private final View.OnClickListener editAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent editAccount = new Intent(ProfileActivity.this, EditAccountInfoActivity.class);
            editAccount.putExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE", riderProfile);
            int id = view.getId();
            // A view id other than the three rows adds no edit type extra.
            switch (id) {
                case R.id.llName:
                    editAccount.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.NAME);
                    break;
                case R.id.llEmail:
                    editAccount.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.EMAIL);
                    break;
                case R.id.llPhoneNumber:
                    editAccount.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.PHONE);
                    break;
            }
            // onActivityResult matches request code 25 to catch the message or announcement that
            // the edit screen returns.
            launchActivityForResult(editAccount, 25);
        }
    };

    private void openPaymentMethods(View view) {
        ProfileUtils.openPaymentMethods(this, AccessFromScreenEnum.Account, false, progressLayout);
    }

    /**
     * Kept as a field so that the adapter built in initViews receives it. Field initializers run
     * during construction, before onCreate, so the field is already set by then.
     */
    private final ProfileAdapter.ProfileItemClickListener profileItemListener = this::onProfileItemClick;

    private void onLogoutClick(View view) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LogoutAnalyticsLog());
        // The negative button has no handler, so choosing it only closes the dialog.
        DialogUtils.showConfirmationDialog(ProfileActivity.this, getString(R.string.logout_message),
            getString(R.string.logout_yes), this::onLogoutConfirmed,
            getString(R.string.logout_no), null, false);
    }

    private void onResendEmailClick(View view) {
        resendVerificationEmail();
    }

    private void onProfileItemClick(ProfileItem profileItem) {
        ProfileUtils.openProfile(this, profileItem, true);
    }

    /**
     * Finishes with RESULT_OK right after sending the logout request and does not wait for the
     * response, so onLogoutSuccess can run while the activity is finishing.
     */
    private void onLogoutConfirmed(DialogInterface dialogInterface, int i) {
        logout();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reads the WAV title shown on screen for the success analytics log.
     */
    private String getWavTitleText() {
        return wavToggleDescription.getText().toString();
    }

    /**
     * Reads the same WAV title text for the failure analytics log.
     */
    private String readWavTitleText() {
        return wavToggleDescription.getText().toString();
    }

    /**
     * Takes a boxed Boolean so it can serve as WavUtils' progress callback; a null argument would
     * throw when unboxed.
     */
    private void setProgressVisible(Boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the shared profile with the one from the update response and logs the switch's
     * current checked state.
     */
    private void onWavUpdateSuccess(CompoundButton buttonView,
                                    UpdateProfileResponse response) {
        riderProfile = response.getRiderProfile();
        AnalyticsTracker.getInstance().trackAnalyticsLog(
            new WavToggleAnalyticsLog(buttonView.isChecked(), false));
    }

    /**
     * Rebinds concession settings and WAV info from the fresh account response, so the screen
     * follows what the server now reports, and logs a "success" result.
     */
    private void onWavConcessionSuccess(boolean isChecked,
                                        final GetAccountResponse getAccountResponse) {
        bindConcessionSettings(getAccountResponse.getConcessionSettings(), getAccountResponse.getWavInfo());

        // resolveOrNull lets the log carry a null title instead of failing.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeResultAnalyticsLog(
            ObjectUtils.resolveOrNull(() -> getWavTitleText()),
            ConcessionUtils.toOnOff(isChecked),
            "success",
            null,
            null));
    }

    /**
     * ErrorResponseHandler hides progress and routes the error to the auth handler or an error
     * dialog. A "fail" result is logged afterwards.
     */
    private void onWavConcessionFailure(boolean isChecked, APIError apiError) {
        new ErrorResponseHandler().onErrorResponse(apiError);
        AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeResultAnalyticsLog(
            ObjectUtils.resolveOrNull(() -> readWavTitleText()),
            ConcessionUtils.toOnOff(isChecked),
            "fail",
            null,
            null));

    }

    /**
     * Sets the switch back to the opposite of the requested state without firing onCheckedChanged.
     */
    private void revertWavToggle(boolean isChecked) {
        setWavChecked(!isChecked);
    }

    /**
     * Reads the WAV title shown on screen for the toggle-change log.
     */
    private String readWavTitleForToggle() {
        return wavToggleDescription.getText().toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch is told apart by its view id. Programmatic changes never arrive here,
        // because setSubscribeEmailChecked and setWavChecked detach this listener first.
        int resId = buttonView.getId();
        switch (resId) {
            case R.id.subcribeEmailToggle:
                // The shared profile is changed before sending, so the update request carries the
                // new subscription flag.
                riderProfile.getContact().setSubscribedToMailingList(isChecked);

                ProfileUtils.updateProfile(ProfileActivity.this, riderProfile, new ProfileCallbacks.ProfileUpdateListener() {
                    @Override
                    public void onProfileUpdated(UpdateProfileResponse updateProfileResponse) {
                        logger.debug("MailingList Subscription: state changed");
                        // Keeps the server's profile as the new shared copy.
                        riderProfile = updateProfileResponse.getRiderProfile();
                        DialogUtils.showMessage(ProfileActivity.this, updateProfileResponse.getMessage());
                        // The logged status follows the requested state: checked logs opt_in and
                        // unchecked logs opt_out.
                        final boolean isSubscribed = isChecked;
                        AnalyticsLogger.logCustomProperty(
                            "communication_opt_in_out",
                            MParticle.EventType.UserPreference,
                            new HashMap<String, String>() {{
                                put("status", isSubscribed ? "opt_in" : "opt_out");
                            }}
                        );
                    }

                    // Either dialog button puts the switch back to its state before the tap.
                    private void revertSubscriptionOnNegative(boolean isChecked, DialogInterface dialog, int which) {
                        setSubscribeEmailChecked(!isChecked);
                    }

                    private void revertSubscriptionOnPositive(boolean isChecked, DialogInterface dialog, int which) {
                        setSubscribeEmailChecked(!isChecked);
                    }

                    @Override
                    public void onError(APIError apiError) {
                        String positiveButtonName;
                        logger.error("MailingList: can't change state", apiError);
                        // An announcement with a body takes priority over the frontend error text.
                        if (apiError.getAnnouncement() != null && !TextUtils.isEmpty(apiError.getAnnouncement().getBody())) {
                            positiveButtonName = getString(R.string.ok);

                            if (apiError.getAnnouncement().getButtons() != null &&
                                !apiError.getAnnouncement().getButtons().isEmpty()) {
                                // The loop does not stop at the first match, so if several buttons
                                // are DISMISS the last one's label is used. With no DISMISS button
                                // the OK string stays.
                                for (AnnouncementButton button : apiError.getAnnouncement().getButtons()) {
                                    if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                                        positiveButtonName = button.getLabel();
                                    }
                                }
                            }
                            // The switch is reverted only when the dialog button is pressed.
                            DialogUtils.showMessage(ProfileActivity.this, apiError.getAnnouncement().getBody(),
                                positiveButtonName, (dialog, which) -> revertSubscriptionOnPositive(isChecked, dialog, which));
                        } else {
                            if (!TextUtils.isEmpty(apiError.getFrontendError())) {
                                DialogUtils.showErrorDialog(ProfileActivity.this, apiError.getFrontendError(), (dialog, which) -> revertSubscriptionOnNegative(isChecked, dialog, which));
                            } else {
                                // With no text to show, the switch is reverted at once.
                                setSubscribeEmailChecked(!isChecked);
                            }
                        }
                    }
                });
                break;
            case R.id.wavToggle:
                // Logs the requested change before the request is sent, using the title shown on
                // screen and an on/off value.
                AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeAnalyticsLog(
                    ObjectUtils.resolveOrNull(() -> readWavTitleForToggle()),
                    ConcessionUtils.toOnOff(isChecked),
                    "edit_account",
                    null,
                    null));
                // WavUtils receives the switch, the shared profile, the progress setter and the
                // requested state, plus the handlers for the profile-update response, the account
                // response, API errors and the revert of the switch. The ACCOUNT source and the
                // trailing false are passed as they stand.
                WavUtils.toggleWav(this,
                    wavToggle,
                    riderProfile,
                    this::setProgressVisible,
                    isChecked,
                    response -> onWavUpdateSuccess(buttonView, response),
                    response -> onWavConcessionSuccess(isChecked, response),
                    error -> onWavConcessionFailure(isChecked, error),
                    () -> revertWavToggle(isChecked),
                    WavUtils.Source.ACCOUNT,
                    false);
                break;
        }

    }

    /**
     * Sends the logout request without waiting for it; an error is only logged.
     */
    private void logout() {
        logger.debug("logout button clicked");
        progressLayout.setVisibility(View.VISIBLE);
        new LogoutRequest(getWhoAmI(), getCityId(), getClientDetails(),
            this::onLogoutSuccess,
            error -> logger.debug("Logout: error received")).send();
        // The logout-flow flag on MainActionsRepository is set right after the request is sent,
        // whatever the request's outcome.
        MainActionsRepository.getInstance(getApplicationContext()).setInLogOutFlow(true);
    }

    private void onLogoutSuccess(LogoutResponse response) {
        logger.debug("Logout: response received");
        // Google sign-out runs only when the login config has a Google integration; resolveOrElse
        // treats a config that can't be read as having none.
        if (ObjectUtils.resolveOrElse(() -> LoginUtils.createLoginConfig().hasGoogleIntegration(), false)) {
            new ViewModelProvider(ProfileActivity.this).get(GoogleSignInViewModel.class)
                .signOut(
                    ProfileActivity.this,
                    LoginUtils.createLoginConfig().getGoogleIntegration().getWebClientKey(),
                    null);
        }
    }

    /*
        Request Resend verification email
     */

    private void resendVerificationEmail() {
        // Logs the resend with origin "account" before anything is sent.
        AnalyticsLogger.logCustomProperty(
            "email_validation_resend_email",
            "origin",
            "account",
            MParticle.EventType.Transaction);
        Optional<WhoAmI> whoAmIOptional = sessionManager.getCredentials();
        // The progress overlay turns transparent during the resend. Both result handlers set it
        // back to white.
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        progressLayout.setVisibility(View.VISIBLE);
        // The request is sent only when stored credentials exist. Otherwise a warning is logged.
        if (whoAmIOptional.isPresent()) {
            new ResendEmailVerificationRequest(whoAmIOptional.get(), getCityId(), getClientDetails(),
                this::onResendVerificationSuccess,
                this::onResendVerificationError).send();
        } else {
            logger.warning("requestResendVerificationEmail was called while user is not logged in");
        }
    }

    private void onResendVerificationSuccess(ResendEmailVerificationResponse resendEmailVerificationResponse) {
        logger.error("requestResendVerificationEmail SUCCEED");
        // Copies the new verification state into the cached account, if that account has a rider
        // account.
        if (ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getRiderAccount() != null) {
            ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getRiderAccount().setEmailVerificationState(resendEmailVerificationResponse.getEmailVerificationState());
        }
        progressLayout.setVisibility(View.GONE);
        progressLayout.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.white));
        // Marks the email as resent so the resend view switches to its resent state.
        emailVerificationRepository.setEmailResent(true);
        resendEmailView.updateResendState(emailVerificationRepository.isEmailResent());
    }

    private void onResendVerificationError(APIError error) {
        logger.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
        progressLayout.setVisibility(View.GONE);
        progressLayout.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.white));
        showErrorDialog(error, null);
    }

    /**
     * Handles a loaded account. It stores and broadcasts the response, rebinds each section of the
     * screen, shows results parked by onActivityResult and applies the server's disabled and
     * hidden fields.
     */
    private class AccountResponseListener implements ResponseListener<GetAccountResponse> {

        @Override
        public void onResponse(GetAccountResponse response) {
            // The response is stored before it is posted, so subscribers and refreshProfileViews
            // read the new data from the repository.
            ViaRiderApplication.getInstance().getAccountRepository().setAccountResponse(response);
            ViaRiderApplication.getInstance().getEventBus().post(response);

            bindConcessionSettings(response.getConcessionSettings(), response.getWavInfo());

            // From this point on, riderProfile is the copy that edits and toggles send.
            riderProfile = response.getRiderAccount().getRiderProfile();
            setCountryFlag(CountryResolver.getCountryByIso(ProfileActivity.this,
                riderProfile.getContact().getPhoneDetails().getISOCountryCode()));
            String splitName = NameFormatter.formatName(
                ProfileActivity.this,
                getNameDisplayFormat(), riderProfile.getName());
            ProfileActivity.this.nameText.setText(splitName);

            String phoneNumber = riderProfile.getContact().getPhoneDetails().getE164Format();
            // Sets the phone text only when it differs from the E.164 number.
            if (!ProfileActivity.this.phoneText.getText().toString().equals(phoneNumber)) {
                ProfileActivity.this.phoneText.setText(phoneNumber);
            }

            // The password link becomes clickable only once an account has loaded.
            passwordLink.setOnClickListener(AccountResponseListener.this::openChangePassword);
            setTalkbackEditLabel(R.string.prompt_password, passwordLink);
            hideProgress();
            profileForm.setVisibility(View.VISIBLE);

            // Runs before the hidden-field loop below. refreshProfileViews sets the email row's
            // visibility, and a hidden "email" field must still override it afterwards.
            refreshProfileViews();

            // A pending payment-method result takes priority over an edit-account result. When
            // both are pending, only the payment result is handled here and the other waits for a
            // later response.
            if (pendingChangePaymentIntent != null) {
                // The -1 fallback is not reached, because onActivityResult stores this intent only
                // when both extras are present.
                long newPersonaId =
                    pendingChangePaymentIntent.getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA",
                        -1L);
                Announcement announcement =
                    (Announcement) pendingChangePaymentIntent.getSerializableExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA");
                switchPersona(newPersonaId);
                ProfileUtils.showAnnouncement(ProfileActivity.this, announcement, null);
                pendingChangePaymentIntent = null;
            } else if (pendingEditAccountIntent != null) {
                // If an announcement is present it is shown and the message is ignored. The
                // announcement also clears the resent flag, so the resend view goes back to its
                // first state.
                if (pendingEditAccountIntent.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT")) {
                    emailVerificationRepository.setEmailResent(false);
                    Announcement announcement =
                        (Announcement) pendingEditAccountIntent.getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT");
                    new AnnouncementDialog(ProfileActivity.this, announcement, null, null,
                        AccountResponseListener.this::handleAnnouncementAction).show();
                } else if (pendingEditAccountIntent.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE")) {
                    DialogUtils.showMessage(ProfileActivity.this, pendingEditAccountIntent.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE"));
                }
                // Cleared so the same result is not shown again on the next account response.
                pendingEditAccountIntent = null;
            }
            // reset the resent flag once the email is no longer unverified
            if (response.getRiderAccount().getEmailVerificationState() != null
                && !VerificationState.NOT_VERIFIED.equals(response.getRiderAccount().getEmailVerificationState().getState())) {
                emailVerificationRepository.setEmailResent(false);
            }
            // Brings the resend view in line with the flag after any reset above.
            resendEmailView.updateResendState(emailVerificationRepository.isEmailResent());
            ViaRiderApplication.getInstance().getEventBus().post(new ProfileRefreshEvent());

            List<DisabledAccountFields> disabledAccountFields = response.getRiderAccount().getRiderProfile().getDisabledAccountFields();
            // Each entry disables one row and passes along its explanation text. Either name key
            // affects the whole name row, and keys not listed here are ignored. For example,
            // entries "first_name" and "password" disable nameRow and passwordLink.
            if (!ListUtils.isEmpty(disabledAccountFields)) {
                for (DisabledAccountFields field : disabledAccountFields) {
                    switch (field.getKey()) {
                        case "first_name":
                        case "last_name":
                            disableField(nameRow, field.getExplanationText());
                            break;
                        case "password":
                            disableField(passwordLink, field.getExplanationText());
                            break;
                        case "email":
                            disableField(emailRow, field.getExplanationText());
                            break;
                        case "phone":
                            disableField(phoneRow, field.getExplanationText());
                            break;
                    }
                }
            }

            // Hidden fields use the same keys as disabled fields but set the row to GONE. Example:
            // "phone" hides phoneRow.
            List<HiddenAccountFields> hiddenAccountFields = response.getRiderAccount().getRiderProfile().getHiddenAccountFields();
            if (!ListUtils.isEmpty(hiddenAccountFields)) {
                for (HiddenAccountFields field : hiddenAccountFields) {
                    switch (field.getKey()) {
                        case "first_name":
                        case "last_name":
                            nameRow.setVisibility(View.GONE);
                            break;
                        case "password":
                            passwordLink.setVisibility(View.GONE);
                            break;
                        case "email":
                            emailRow.setVisibility(View.GONE);
                            break;
                        case "phone":
                            phoneRow.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            // Binds the mailing-list row and the sub-services from this response's data.
            bindSubscribeEmail(riderProfile);
            bindSubServices();
        }

        /**
         * Opens the password change with the forgot-password start flag set to false.
         */
        private void openChangePassword(final View v) {
            final Intent changePasswordIntent =
                new Intent(ProfileActivity.this, ChangePasswordActivity.class);
            changePasswordIntent.putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
            launchActivity(changePasswordIntent);
        }

        /**
         * OPEN_MAIL opens an email app and RESEND_EMAIL sends the verification email again. Other
         * actions do nothing here.
         */
        private void handleAnnouncementAction(AnnouncementButtonAction action) {
            if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
                RideFeedbackUtils.openEmailApp(ProfileActivity.this);
            } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
                resendVerificationEmail();
            }
        }
    }

    /**
     * Error path for account loads and WAV failures. It hides progress first, then sends an
     * AuthError to AuthErrorHandler and shows a dialog for any other APIError.
     */
    private class ErrorResponseHandler implements ErrorListener {

        @Override
        public void onErrorResponse(APIError apiError) {
            hideProgress();

            try {
                // Rethrowing lets the catch clauses choose by type. The AuthError clause must come
                // before the APIError clause, or it could not be reached.
                throw apiError;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(ProfileActivity.this, authError);
            } catch (APIError error) {
                showErrorDialog(apiError, null);
            }
        }
    }

    /**
     * Rebinds the parts read from the cached account repository and from ProfileUtils. Both
     * onResume and each account response call it.
     */
    public void refreshProfileViews() {

        ArrayList<ProfileItem> profileItems = ProfileUtils.getProfileItems(true);
        if (profileItems != null && !profileItems.isEmpty()) {
            profilesAdapter.setItems(profileItems);
            profilesList.setVisibility(View.VISIBLE);
            profilesDivider.setVisibility(View.VISIBLE);
            // The title shows only when there is more than one profile. With one profile, the list
            // and divider show without the title.
            profilesTitle.setVisibility(profileItems.size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            profilesAdapter.clearItems();
            profilesTitle.setVisibility(View.GONE);
            profilesList.setVisibility(View.GONE);
            profilesDivider.setVisibility(View.GONE);
        }

        // Restricted accounts hide the email row and the payment row.
        emailRow.setVisibility(ProfileUtils.isRestrictedAccount() ? View.GONE : View.VISIBLE);
        paymentMethodLayout.setVisibility(AppThemeManager.UiVariant.isPaymentMethodEnabled() && !ProfileUtils.isRestrictedAccount() ? View.VISIBLE : View.GONE);

        GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
        // Email and payment views are left as they are until a cached rider account exists.
        if (accountResponse != null && accountResponse.getRiderAccount() != null) {
            if (accountResponse.getRiderAccount().getRiderProfile().getContact() != null) {
                emailText.setText(accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
            }

            PaymentMethodDetails paymentMethodDetails = ProfileUtils.getPaymentMethodDetails(accountResponse.getRiderAccount());
            if (paymentMethodDetails != null) {
                switch (paymentMethodDetails.getPaymentMethod()) {
                    case CREDIT_CARD: {
                        if (paymentMethodDetails.getViewableCardDetails() != null) {
                            ViewableCardDetails cardDetails = paymentMethodDetails.getViewableCardDetails();
                            // A corporate-only card shows its card name and hides the digits.
                            if (cardDetails.isCorporateOnly()) {
                                cardNameText.setText(cardDetails.getCCName());
                                cardDigitsText.setVisibility(View.GONE);
                            } else {
                                // A known card type shows its name instead of the dots. Without a
                                // type, dots replace the name. Both cases show the last four
                                // digits.
                                if (cardDetails.getCreditCardType() != null){
                                    cardNameText.setText(getString(cardDetails.getCreditCardType().getCardNameId()));
                                    cardDotsView.setVisibility(View.GONE);
                                    cardNameText.setVisibility(View.VISIBLE);
                                } else {
                                    cardDotsView.setVisibility(View.VISIBLE);
                                    cardNameText.setVisibility(View.GONE);
                                }
                                cardDigitsText.setText(cardDetails.getLastFourDigits());
                                cardDigitsText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                    // PayPal shows the account email in place of a card name and hides the digits.
                    case PAYPAL:
                        cardNameText.setText(paymentMethodDetails.getEmail());
                        cardNameText.setVisibility(View.VISIBLE);
                        cardDigitsText.setVisibility(View.GONE);
                        break;
                    // Wallet and generic methods show their display name, and also the last four
                    // digits when card details exist.
                    case WALLET:
                    case GENERIC_PAYMENT_METHOD:
                        cardNameText.setText(ProfileUtils.getPaymentMethodDisplayName(paymentMethodDetails));
                        cardNameText.setVisibility(View.VISIBLE);
                        if (paymentMethodDetails.getViewableCardDetails() != null) {
                            ViewableCardDetails cardDetails = paymentMethodDetails.getViewableCardDetails();
                            cardDigitsText.setText(cardDetails.getLastFourDigits());
                            cardDigitsText.setVisibility(View.VISIBLE);
                        } else {
                            cardDigitsText.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        cardNameText.setText(ProfileUtils.getPaymentMethodDisplayName(paymentMethodDetails));
                        cardNameText.setVisibility(View.VISIBLE);
                        cardDigitsText.setVisibility(View.GONE);
                        break;
                }
            }
            // Loads the small icon URL, with a placeholder resource from ProfileUtils. The null
            // and cash cases below then set a fixed drawable instead.
            ImageLoader.loadImageWithPlaceholder(
                ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getSmallIconUrl()),
                ProfileUtils.getPaymentMethodIconRes(paymentMethodDetails, true, false),
                cardLogo);
            // With no payment method, the row shows the "none" icon and text.
            if (null == paymentMethodDetails) {
                cardLogo.setImageResource(R.drawable.ic_card_none);
                cardNameText.setText(R.string.none);

            } else {
                // Cash uses a fixed icon. Other methods keep what the loader set.
                switch (paymentMethodDetails.getPaymentMethod()) {
                    case CASH:
                        cardLogo.setImageResource(R.drawable.ic_card_cash_dark);
                        break;
                }
                cardLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
         Service Type Logic
     */

    public void switchPersona(final Long newPersonaId) {
        // Shows progress, logs the persona change from the current persona to the target one, and
        // sends the choose-persona request. onPersonaChosen or handleProfileError hides progress.
        progressLayout.setVisibility(View.VISIBLE);

        ProfileUtils.trackPersonaChange(ProfileUtils.getCurrentPersona(), ProfileUtils.getPersonaById(newPersonaId),
            AccessFromScreenEnum.Account, SessionManager.getInstance().getLastHeartBeat());

        new ChoosePersonaRequest(getWhoAmI(), getCityId(), getClientDetails(), newPersonaId,
            this::onPersonaChosen,
            this::handleProfileError).send();
    }

    private void onPersonaChosen(final ChoosePersonaResponse response) {
        // Applies the chosen persona through ProfileUtils and hides progress.
        ProfileUtils.applyChosenPersona(response);
        hideProgress();
    }

    /**
     * Same type dispatch as ErrorResponseHandler: an AuthError goes to AuthErrorHandler and any
     * other APIError to a dialog.
     */
    private void handleProfileError(final APIError error) {
        hideProgress();
        try {
            throw (error);
        } catch (final AuthError authError) {
            AuthErrorHandler.handleAuthError(ProfileActivity.this, authError);
        } catch (final APIError fail) {
            showErrorDialog(error, null);
        }
    }

    /**
     * Both API client callbacks use this method to load the account with this screen's listeners.
     */
    protected void handleConnectionFailure(RequestFailureInvestigation investigation) {
        loadAccount(new AccountResponseListener(), new ErrorResponseHandler(),
            investigation);
    }

    private List<ActiveSubService> getActiveSubServices() {
        // Reads from the cached account response, so a response must already be stored when
        // initViews calls bindSubServices.
        return ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getActiveSubServices();
    }

    /**
     * Keeps only sub-services whose name and type are both non-empty, and shows the list only when
     * more than one remains. Example: three services, one with an empty type, leave two and the
     * list is shown; a single valid one hides it but is still logged.
     */
    private void bindSubServices() {
        List<ActiveSubService> activeSubServices = getActiveSubServices();
        List<ActiveSubService> filtered = null;

        if (activeSubServices != null && !activeSubServices.isEmpty()) {
            List<ActiveSubService> validActiveSubServices = new ArrayList<>();
            for (ActiveSubService activeSubService : activeSubServices) {
                if (!TextUtils.isEmpty(activeSubService.getName()) && !TextUtils.isEmpty(activeSubService.getType())) {
                    validActiveSubServices.add(activeSubService);
                }
            }
            filtered = validActiveSubServices;
        }
        if (filtered != null && !filtered.isEmpty() && filtered.size() > 1) {
            servicesList = findViewById(R.id.rvServices);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ProfileActivity.this, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.payment_items_divider));
            // The divider is added only once, because each account response calls this method
            // again.
            if (servicesList.getItemDecorationCount() == 0) {
                servicesList.addItemDecoration(dividerItemDecoration);
            }

            servicesAdapter = new ServicesAdapter(this, filtered);
            servicesList.setAdapter(servicesAdapter);
            subservicesLayout.setVisibility(View.VISIBLE);
        } else {
            subservicesLayout.setVisibility(View.GONE);
        }
        // Logs the text "null" when no valid sub-service exists; otherwise it logs the joined
        // types.
        String activeSubServicesLog = (filtered == null || filtered.isEmpty())
            ? "null"
            : joinServiceTypes(filtered);
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AccountScreenImpressionAnalyticsLog(AccessFromScreenEnum.SideMenu.getValue(), activeSubServicesLog));
    }

    /**
     * Adds a comma after each type, so the result ends with one. Example: types "a" and "b" give
     * "a,b,". A null list gives an empty string.
     */
    private String joinServiceTypes(List<ActiveSubService> activeSubServices) {
        StringBuilder result = new StringBuilder();

        if (activeSubServices != null) {
            for (ActiveSubService activeSubService : activeSubServices) {
                result.append(activeSubService.getType()).append(",");
            }
        }
        return result.toString();
    }

    /*
         Logo
     */

    @Override
    protected void initPhotoViews(Bundle savedInstanceState) {
        // defaultLogo is assigned before super.initPhotoViews, so it is already set if the base
        // setup updates photo visibility.
        defaultLogo = findViewById(R.id.ivDefaultLogo);
        defaultLogo.setOnClickListener(photoClickListener);
        super.initPhotoViews(savedInstanceState);
    }

    @Override
    protected void updatePhotoVisibility(boolean hasLogo) {
        super.updatePhotoVisibility(hasLogo);
        // Both views are null-checked, so a call made before they are bound does nothing here.
        if (defaultLogo != null && userPhotoView != null) {
            defaultLogo.setVisibility(hasLogo ? View.GONE : View.VISIBLE);
            userPhotoView.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected String getScreenName() {
        // Matches the "edit_account" source used for the concessions screen and the WAV toggle
        // log.
        return "edit_account";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        switch (requestCode) {
            // Code for edit account info activity
            case 25:
                // Stores the result only when it carries a message or an announcement. The next
                // account response shows it.
                if (resultCode == RESULT_OK && (data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE")
                    || data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT"))) {
                    pendingEditAccountIntent = data;
                }
                break;
            case 23:
                if (resultCode == RESULT_OK && data != null) {

                    // Needs both extras, because the account response reads the persona id and the
                    // announcement together.
                    if (data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA") &&
                        data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA")) {
                        pendingChangePaymentIntent = data;
                    }
                }
                break;
            case 14:
                // Shows the message from the returned card response right away, without waiting
                // for an account response.
                if (resultCode == RESULT_OK && data != null &&
                    data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                    DialogUtils.showMessage(
                        this,
                        ((AddEditCreditCardResponse) data.getSerializableExtra(
                            "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")).getMessage());
                }
                break;
        }

        // The base class handles every request code after this switch, including the ones handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}

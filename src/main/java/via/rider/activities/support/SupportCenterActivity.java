/*
 * Support center screen that merges server support actions, configured call and email contacts and
 * legal links into one sticky-header list, and also shows follow-us links, version text and a
 * refer-friends button. onCreate runs initViews, which reads the contact support configuration and
 * then builds the list through refreshSupportOptions. When the additional-options flag is on,
 * loadSupportActions fetches actions and its callbacks rebuild the adapter; otherwise only the
 * configured items are listed. Filtering writes types and valid options onto the configuration's
 * SupportAccount and ContactSupportOption objects, which the list and the bottom sheet read later.
 * Choosing a contact dials or emails at once, or opens a bottom sheet when several options apply.
 */
package via.rider.activities.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import bubble.dan.R;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseActivity2;
import via.rider.activities.GenericWebViewActivity;
import via.rider.adapters.support.SupportItemsAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.support.ContactSupportActionClick;
import via.rider.analytics.logs.support.LegalLinkClick;
import via.rider.analytics.logs.trip.ContactSupportLog;
import via.rider.components.CustomTextView;
import via.rider.components.SocialFollowView;
import via.rider.components.support.ContactSupportBottomSheet;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.rider.configurations.SupportConfigurations;
import via.rider.frontend.entity.rider.services.ActiveSubService;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.AccountInfo;
import via.rider.frontend.entity.support.account.ContactSupportItems;
import via.rider.frontend.entity.support.account.ContactSupportOption;
import via.rider.frontend.entity.support.account.ContactSupportType;
import via.rider.frontend.entity.support.account.SupportAccount;
import via.rider.frontend.entity.support.account.SupportLink;
import via.rider.frontend.entity.social.SocialLink;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ShareConfigCallback;
import via.rider.managers.AppThemeManager;
import via.rider.managers.ShareConfigFetcher;
import via.rider.model.support.SupportModel;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.AppInfoUtils;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.RideFeedbackUtils;
import via.rider.util.social.SocialFollow;
import via.rider.util.social.SocialFollowFactory;

public class SupportCenterActivity extends BaseSupportActivity implements View.OnClickListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SupportCenterActivity.class);
    /**
     * Filled in initViews before any other setup step. The fetch helpers read it, so none of them
     * may run before that assignment.
     */
    private SupportConfigurations contactSupportConfigurations;
    private ViewGroup followUsContainer;
    private ImageView referFriendsButton;
    private RelativeLayout progressLayout;
    private View supportOptionsLayout;
    private ContactSupportBottomSheet contactSupportBottomSheet;
    private RecyclerView supportItemsList;
    private NestedScrollView mainScrollView;
    private CustomTextView  versionText;
    private CustomTextView serverUrlText;
    private CustomTextView copyrightText;

    /**
     * isRefresh separates the first load, which swaps the whole options layout for a spinner, from
     * a reload after an executed action, which only overlays the progress view. Offline on a
     * refresh does nothing, so the current list stays. Online without stored credentials starts no
     * request and leaves the loading state as it is.
     */
    private void loadSupportActions(final boolean isRefresh) {
        if (ConnectivityUtils.isConnected(this)) {
            Optional<WhoAmI> optCredentials = sessionManager.getCredentials();
            if (optCredentials.isPresent()) {
                updateLoadingState(isRefresh, true);
                WhoAmI whoAmI = optCredentials.get();
                getSupportActionsList(whoAmI, null,
                        supportActionsListResponse -> onSupportActionsLoaded(isRefresh, supportActionsListResponse),
                        apiError -> onSupportActionsError(isRefresh, apiError));
            }
        } else if (!isRefresh) {
            // The first load while offline falls back to the configured call, email and legal
            // items, so the screen is never left empty.
            DialogUtils.showNoConnectionDialog(this);
            showDefaultSupportOptions();
            showProgress(false);
        }
    }

    private void showProgress(final boolean isProgressVisible) {
        progressLayout.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
        supportOptionsLayout.setVisibility(isProgressVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * A refresh touches only the progress overlay, so the list stays visible. A first load also
     * hides or shows the options layout through showProgress.
     */
    private void updateLoadingState(final boolean isRefresh, final boolean isVisible) {
        if (isRefresh) {
            setLoading(isVisible);
        } else {
            showProgress(isVisible);
        }
    }

    /**
     * Passing null gives an adapter with no server actions, only the configured contact and legal
     * sections.
     */
    private void showDefaultSupportOptions() {
        showSupportActions(null);
    }

    /**
     * Rebuilds the adapter from scratch each time and clears the loading overlay, so callers need
     * not hide it themselves.
     */
    private void showSupportActions(List<SupportAction> supportActions) {
        setupAdapter(supportActions);
        supportOptionsLayout.setVisibility(View.VISIBLE);
        supportItemsList.setVisibility(View.VISIBLE);
        setLoading(false);
    }

    /**
     * Both extras are read by the support flow to tag where it was opened from. The incident
     * origin is fixed here, while the screen origin comes from the caller.
     */
    public static Intent createIntent(final Context context, final String supportOrigin) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN",
                "support_center");
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", supportOrigin);
        return intent;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an activity.
     * The extras mark the launch as in-ride.
     */
    public static Intent createInRideIntent(final Context context) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", true);
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN",
                "support_center");
        intent.putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "in-ride");
        return intent;
    }

    // Keeps options that have contact data of the given type and either belong to an active
    // sub-service or are default options without a sub-service.
    private List<ContactSupportOption> filterContactOptions(boolean showDefault,
                                                            @NonNull List<ContactSupportOption> options,
                                                            @NonNull ContactSupportType type) {
        // Only options with a non-empty phone for CALL, or a non-empty mail for EMAIL, pass. A
        // matching option must also have an active sub-service or be a default with a blank
        // sub-service name; resolveOrElse supplies true as the fallback for that blank check.
        List<ContactSupportOption> contactOptions = new ArrayList<>();
        boolean isMail = (type == ContactSupportType.EMAIL);

        for (ContactSupportOption option : options) {
            if (((type == ContactSupportType.CALL && !TextUtils.isEmpty(option.getPhone())) ||
                    (isMail && !TextUtils.isEmpty(option.getMail()))) &&
                    (option.getSubServiceName() != null && hasActiveSubService(option.getSubServiceName()) ||
                            ObjectUtils.resolveOrElse(() -> option.getSubServiceName().isEmpty(), true) && option.isDefault())) {
                // Mutates the shared option so that onContactOptionSelected later knows whether to
                // dial or email.
                option.setType(type);
                contactOptions.add(option);
            }
        }

        // Defaults are dropped only when more than one option passed and showDefault is false.
        // Example: [default A, sub-service B active] gives [B], while [default A] alone stays [A],
        // so a lone default is never removed.
        if (!contactOptions.isEmpty() && contactOptions.size() > 1 && !showDefault) {
            contactOptions.removeIf(contactOption -> contactOption.isDefault());
        }

        return contactOptions;
    }

    /**
     * Produces at most two accounts, call first and then email. Each is added only if at least one
     * of its options survives filterContactOptions.
     */
    private List<SupportAccount> buildCallAndEmailDetails() {
        // A missing configuration yields an empty list, so the contact section is simply left out
        // of the adapter.
        ContactSupportItems contactSupportItems = ObjectUtils.resolveOrNull(this::fetchContactSupportItems);
        List<SupportAccount> validDetails = new ArrayList<>();

        if (contactSupportItems != null) {
            if (contactSupportItems.getCallDetails() != null && !contactSupportItems.getCallDetails().getOptions().isEmpty()) {
                boolean showDefaultCall = contactSupportItems.getCallDetails().getShowDefault();
                List<ContactSupportOption> options = contactSupportItems.getCallDetails().getOptions();
                List<ContactSupportOption> validCallOptions = filterContactOptions(showDefaultCall, options,
                        ContactSupportType.CALL);

                if (validCallOptions != null && !validCallOptions.isEmpty()) {
                    SupportAccount callDetails = contactSupportItems.getCallDetails();
                    // Overwrites the configured account's valid options in place.
                    // onSupportOptionSelected and the bottom sheet read this filtered list, not
                    // the raw options.
                    callDetails.setValidOptions(validCallOptions);
                    callDetails.setType(ContactSupportType.CALL);
                    validDetails.add(callDetails);
                }
            }

            if (contactSupportItems.getEmailDetails() != null && !contactSupportItems.getEmailDetails().getOptions().isEmpty()) {
                boolean showDefaultEmail = contactSupportItems.getEmailDetails().getShowDefault();
                List<ContactSupportOption> options = contactSupportItems.getEmailDetails().getOptions();
                List<ContactSupportOption> validEmailOptions = filterContactOptions(showDefaultEmail, options,
                        ContactSupportType.EMAIL);

                if (validEmailOptions != null && !validEmailOptions.isEmpty()) {
                    SupportAccount emailDetails = contactSupportItems.getEmailDetails();
                    emailDetails.setValidOptions(validEmailOptions);
                    emailDetails.setType(ContactSupportType.EMAIL);
                    validDetails.add(emailDetails);
                }
            }
        }

        return validDetails;
    }

    /**
     * Keeps each legal item that has at least one link with both a label and a URL, and replaces
     * its links with only those links. Items with no usable link are dropped.
     */
    private List<AccountInfo> buildLegalLinks() {
        List<AccountInfo> validLegalItems = new ArrayList<>();
        List<AccountInfo> legalItems = ObjectUtils.resolveOrNull(this::fetchLegalItems);

        if (legalItems != null && !legalItems.isEmpty()) {
            for (AccountInfo legalItem : legalItems) {
                if (legalItem.getLinks() != null) {
                    List<SupportLink> validLinks = filterValidLinks(legalItem.getLinks());
                    if (validLinks != null && !validLinks.isEmpty()) {
                        legalItem.setLinks(validLinks);
                        validLegalItems.add(legalItem);
                    }
                }
            }
        }

        return validLegalItems;
    }

    /**
     * A link needs both a non-empty label and a non-empty URL, since the label becomes the web
     * view title and the URL the page to load.
     */
    private List<SupportLink> filterValidLinks(@NonNull List<SupportLink> links) {
        List<SupportLink> validLinks = new ArrayList<>();

        for (SupportLink link : links) {
            if (!TextUtils.isEmpty(link.getLabel()) && !TextUtils.isEmpty(link.getUrl())) {
                validLinks.add(link);
            }
        }

        return validLinks;
    }

    /**
     * Hidden at start and shown only when the share configuration returns follow-us links.
     */
    private void initFollowUsContainer() {
        followUsContainer = findViewById(R.id.llBottomBarFollowUs);
        followUsContainer.setVisibility(View.GONE);
    }

    private void initAboutViews() {
        versionText = (CustomTextView) findViewById(R.id.about_version);
        versionText.setText(AppInfoUtils.getVersionText(this));
        serverUrlText = (CustomTextView) findViewById(R.id.tvServerUrl);
        // The server URL is written into the view but kept hidden.
        serverUrlText.setText(ServerConfig.getServerUrl());
        serverUrlText.setVisibility(View.GONE);
        copyrightText = (CustomTextView) findViewById(R.id.tvCopyright);
        copyrightText.setText(getResources().getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR)));
    }

    private void loadFollowUsOptions() {
        ShareConfigFetcher shareConfigFetcher = new ShareConfigFetcher();
        // Runs asynchronously. On success the container is filled with one SocialFollowView for
        // each link the factory can map, and refreshSupportOptions runs again, so the support list
        // is rebuilt a second time after initViews. On failure the list is left as it is.
        shareConfigFetcher.getShareConfigurations(this, getWhoAmI(), true, new ShareConfigCallback() {
            @Override
            public void onSuccess(GetShareConfigurationsResponse response) {
                List<SocialLink> links = response.getFollowUsOptions();

                if (!ListUtils.isEmpty(links)) {
                    followUsContainer.setVisibility(View.VISIBLE);

                    for (SocialLink link : links) {
                        // The factory returns null for links it cannot map; those links are
                        // skipped, while the container stays visible.
                        SocialFollow socialFollow = SocialFollowFactory.create(link);
                        if (socialFollow != null) {
                            SocialFollowView socialFollowView = new SocialFollowView(getBaseContext());
                            socialFollowView.bind(SupportCenterActivity.this, socialFollow);
                            followUsContainer.addView(socialFollowView);
                        }
                    }
                } else {
                    followUsContainer.setVisibility(View.GONE);
                }

                refreshSupportOptions();
            }

            @Override
            public void onFailure(Throwable t) {
                followUsContainer.setVisibility(View.GONE);
                LOGGER.error("Couldn't fetch sharing configuration thrown", t);
            }
        });
    }

    /**
     * Keeps the layout's default header text when the configuration has no header.
     */
    private void initHeader() {
        String header = ObjectUtils.resolveOrNull(this::fetchHeader);
        if (!TextUtils.isEmpty(header)) {
            CustomTextView ivSupportHeader = findViewById(R.id.ivSupportHeader);
            ivSupportHeader.setText(header);
        }
    }

    /**
     * Needs the bottom bar from the base activity. The button is shown only when both the city
     * check and the rider configuration allow it, and its click goes to onClick.
     */
    private void setupReferFriendsButton() {
        if (bottomBar != null) {
            referFriendsButton = bottomBar.findViewById(R.id.ivGoToReferFriends);

            if (referFriendsButton != null) {
                referFriendsButton.setImageResource(AppThemeManager.Icons.getReferFriendsIcon());
                RiderConfigurationRepository riderConfigurationRepository = getRiderConfiguration();

                if (AppThemeManager.Features.isReferFriendsVisible(getCurrentCity())
                        && AppThemeManager.Features.isReferFriendsAllowed(riderConfigurationRepository)) {
                    referFriendsButton.setVisibility(View.VISIBLE);
                } else {
                    referFriendsButton.setVisibility(View.GONE);
                }

                referFriendsButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Flag off: hides the spinner and shows configured items only. Flag on: starts a first,
     * non-refresh load from the server.
     */
    private void refreshSupportOptions() {
        if (FeatureFlags.showAdditionalSupportOptions()) {
            loadSupportActions(false);
        } else {
            showProgress(false);
            showDefaultSupportOptions();
        }
    }

    /**
     * Order in the list is server actions, then call and email accounts, then legal items. Server
     * actions are wrapped with the two-argument SupportModel constructor, the others with the
     * one-argument one.
     */
    private void setupAdapter(@Nullable List<SupportAction> supportActions) {
        Observable<SupportModel> supportActionsObservable = Observable
                .fromIterable(ObjectUtils.resolveOrElse(
                        () -> supportActions,
                        new ArrayList<>()))
                .map(item -> new SupportModel(true, item));

        Observable<SupportModel> callAndEmailOptionsObservable = Observable
                .fromIterable(buildCallAndEmailDetails())
                .map(SupportModel::new);

        Observable<SupportModel> legalItemsObservable = Observable
                .fromIterable(buildLegalLinks())
                .map(SupportModel::new);

        // Every source is an in-memory list, so the concatenated stream completes synchronously
        // and blockingGet returns without waiting on another thread.
        List<SupportModel> itemList = Observable.concat(supportActionsObservable,
                callAndEmailOptionsObservable, legalItemsObservable).toList().blockingGet();
        SupportItemsAdapter adapter = new SupportItemsAdapter(itemList, this);
        // StickyLayoutManager receives the same adapter it lays out, so it can ask that adapter
        // which items act as headers.
        supportItemsList.setLayoutManager(new StickyLayoutManager(this, adapter));
        supportItemsList.setAdapter(adapter);
    }

    /**
     * Must run before refreshSupportOptions, because showProgress and showSupportActions use
     * supportOptionsLayout and supportItemsList.
     */
    private void initSupportViews() {
        supportOptionsLayout = findViewById(R.id.llSupportOptions);
        supportItemsList = findViewById(R.id.rvSupportItemsList);
        mainScrollView = findViewById(R.id.svMain);
        contactSupportBottomSheet = findViewById(R.id.bottomContactSupportSheetContainer);
        contactSupportBottomSheet.setOnHideClickListener(this::onBottomSheetHide);
        contactSupportBottomSheet.setOnContactSupportOptionClick(this);
    }

    /**
     * Compares the sub-service type with the name case-insensitively, so "ABC" matches "abc". An
     * absent or empty active list returns false.
     */
    private boolean hasActiveSubService(String name) {
        List<ActiveSubService> subServices = ViaRiderApplication.getInstance().getRepositoryProvider()
                .getServiceRepository().getActiveSubServices();
        if (subServices != null && !subServices.isEmpty()) {
            for (ActiveSubService subService : subServices) {
                if (subService.getType().toLowerCase().equals(name.toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Positive: logs a success event and starts ACTION_CALL when isCall is true, otherwise
     * ACTION_DIAL, which only opens the dialer. If no app handles the intent, it is logged and
     * nothing else happens. Negative: logs a fail event with the number.
     */
    private void showCallDialog(String phone, BaseActivity2 baseActivity, Boolean isCall) {
        DialogUtils.showConfirmationDialog(this,
                getString(R.string.generic_call_dialog_text, phone),
                getString(R.string.call_driver_positive),
                (dialogFragment, i) -> {
                    AnalyticsTracker.getInstance().trackAnalyticsLog(new ContactSupportLog("contact_support", "success", phone));

                    // The number is put after "tel:" exactly as configured, without any
                    // formatting.
                    Intent returnIntent = new Intent(isCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        baseActivity.startActivity(returnIntent);
                    } catch (ActivityNotFoundException e) {
                        LOGGER.info("No app to handle phone call");
                    }
                }, getString(R.string.cancel),
                (dialogFragment, i) -> {
                    LOGGER.debug("Generic call: negative click " + phone);
                    AnalyticsTracker.getInstance().trackAnalyticsLog(new ContactSupportLog("contact_support", "fail", phone));
                },
                false);
    }

    private ContactSupportItems fetchContactSupportItems() {
        return contactSupportConfigurations.getContactSupportItems();
    }

    private List<AccountInfo> fetchLegalItems() {
        return contactSupportConfigurations.getLegalItems();
    }

    private String fetchHeader() {
        return contactSupportConfigurations.getHeader();
    }

    /**
     * Order matters: progressLayout and the configuration come first because later steps read
     * them, and the follow-us container must exist before loadFollowUsOptions fills it.
     */
    private void initViews() {
        progressLayout = findViewById(R.id.rlProgressLayout);
        contactSupportConfigurations = RiderConfigurationRepository.getInstance(this).getContactSupportConfigurations();
        initHeader();
        initSupportViews();
        initFollowUsContainer();
        refreshSupportOptions();
        initAboutViews();
        setupReferFriendsButton();
        loadFollowUsOptions();
    }

    private void onBottomSheetHide(View view) {
        contactSupportBottomSheet.reset();
        contactSupportBottomSheet.setVisibility(View.GONE);
    }

    /**
     * Clears the overlay that sendEmail turned on before starting the email intent. If no app
     * handles it, the user sees a toast instead of a crash.
     */
    private void startIntentSafely(Intent intent) {
        setLoading(false);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On a first load an empty or null action list falls back to configured options. On a refresh
     * it keeps the list already shown, so a failed reload does not wipe it.
     */
    private void onSupportActionsLoaded(final boolean isRefresh, GetSupportActionsListResponse supportActionsListResponse) {
        LOGGER.debug("SupportCenter: get support actions list response");

        if (supportActionsListResponse.getActions() != null && !supportActionsListResponse.getActions().isEmpty()) {
            showSupportActions(supportActionsListResponse.getActions());
        } else if (!isRefresh) {
            showDefaultSupportOptions();
        }

        updateLoadingState(isRefresh, false);
    }

    /**
     * Same fallback rule as a successful response with no actions: only a first load replaces the
     * list.
     */
    private void onSupportActionsError(final boolean isRefresh, APIError apiError) {
        LOGGER.error("SupportCenter: get support actions list error");

        if (!isRefresh) {
            showDefaultSupportOptions();
        }

        updateLoadingState(isRefresh, false);
    }

    @Override
    protected void onSupportActionExecuted(boolean success) {
        LOGGER.debug("SupportCenter: onSupportActionExecuted. success == " + success);

        if (success) {
            loadSupportActions(true);
        }
    }

    @Override
    public void onSupportOptionSelected(@NonNull SupportAccount supportItem) {
        // With exactly one valid option the contact starts at once. With more, the bottom sheet
        // lets the user pick and later calls onContactOptionSelected.
        if (supportItem.getValidOptions().size() == 1) {
            onContactOptionSelected(supportItem.getValidOptions().get(0));
        } else {
            contactSupportBottomSheet.setSupportAccount(supportItem);
            contactSupportBottomSheet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLegalLinkClicked(@NonNull SupportLink supportLink) {
        AnalyticsTracker.getInstance()
                .trackAnalyticsLog(new LegalLinkClick(AccessFromScreenEnum.SupportCenter.getValue(),
                        supportLink.getId(),
                        supportLink.getUrl()));
        // Anonymous Intent subclass whose instance initializer adds the URL and title extras for
        // the web view.
        startWebViewActivity(new Intent(SupportCenterActivity.this, GenericWebViewActivity.class) {
            {
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", supportLink.getUrl());
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", supportLink.getLabel());
            }
        });
    }

    /**
     * An empty number does nothing. Otherwise the call-phone permission is requested with request
     * code 4, and the callback's flag decides between placing the call and opening the dialer in
     * showCallDialog.
     */
    public void callPhoneNumber(final BaseActivity2 baseActivity, final String phoneNr) {
        if (!TextUtils.isEmpty(phoneNr)) {
            final PermissionHelper permissionHelper = new PermissionHelper();
            permissionHelper.requestPermissions(
                    baseActivity,
                    4,
                    isCall -> showCallDialog(phoneNr, baseActivity, isCall),
                    PermissionHelper.CALL_PHONE_PERMISSIONS);
        }
    }

    @Override
    public void scrollToItem(@NonNull int position) {
        // Position 0 is ignored. For any other position the child view at index position - 1 is
        // measured, and the scroll is posted so it runs on the next pass of the UI queue.
        if (position > 0) {
            View childView = supportItemsList.getChildAt(position - 1);
            final float childViewYPosition = childView.getY();

            mainScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mainScrollView.fling(0);
                    mainScrollView.smoothScrollTo(0, (int) childViewYPosition);
                }
            });
        }
    }

    /**
     * Affects only the overlay, unlike showProgress, which also toggles the options layout.
     */
    @Override
    public void setLoading(boolean isLoading) {
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The connectivity check runs before the view id is read, so every click while offline
        // shows the no-connection dialog.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
        } else if (view.getId() == R.id.ivGoToReferFriends) {
            openReferFriends();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // initViews must run first so the views and the configuration exist before
        // loadSupportContent runs.
        loadSupportContent();
    }

    @Override
    public void onContactOptionSelected(@NonNull ContactSupportOption contactSupportOption) {
        if (contactSupportOption.getType() == ContactSupportType.CALL) {
            callPhoneNumber(this, contactSupportOption.getPhone());
        } else if (contactSupportOption.getType() == ContactSupportType.EMAIL) {
            sendEmail(contactSupportOption.getMail());
        }

        // Any non-CALL type is logged as "email". The default marker is sent as "Yes" or "No".
        AnalyticsTracker.getInstance()
                .trackAnalyticsLog(new ContactSupportActionClick(
                        AccessFromScreenEnum.SupportCenter.getValue(),
                        contactSupportOption.getType() == ContactSupportType.CALL ? "call" : "email",
                        contactSupportOption.getSubServiceName(),
                        contactSupportOption.isDefault() ? "Yes" : "No"));

        // Resets and hides the bottom sheet even when the option was picked directly without it.
        contactSupportBottomSheet.reset();
        contactSupportBottomSheet.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay until startIntentSafely clears it. A null address becomes an empty string
     * before it reaches RideFeedbackUtils.
     */
    public void sendEmail(String mailAddress) {
        setLoading(true);
        RideFeedbackUtils.sendSupportEmail(
                sessionManager.getCredentials(),
                ObjectUtils.resolveOrElse(
                        () -> mailAddress,
                        ""),
                this,
                this::startIntentSafely);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_support_center;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    }

    @Nullable
    @Override
    protected Long getRequestTimeoutMillis() {
        return null;
    }
}

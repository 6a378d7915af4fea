/*
 * Shows one support issue passed in through intent extras, lets the rider act on it, and reports
 * the outcome to the caller. onCreate binds the views, reads the SupportAction and
 * GetSupportActionDetailsResponse extras into fields, logs an impression and fills the screen; if
 * either extra is missing it finishes at once. A tap on the action button dispatches on the action
 * details type to a phone call, a web page, an email or a server request, and each path logs an
 * interaction tagged with a ride id from resolveRideId. The server path shows a progress overlay,
 * then a dialog whose button finishes the activity with an executed flag.
 */
package via.rider.activities.support;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;

import bubble.dan.R;
import via.rider.activities.BaseRiderActivity;
import via.rider.activities.HistoryActivity;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.SupportButton;
import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;
import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;
import via.rider.frontend.request.ExecuteSupportActionRequest;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DateFormatUtils;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.RideFeedbackUtils;

public class SupportActionActivity extends BaseRiderActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SupportActionActivity.class);

    private RelativeLayout progressLayout;
    private CustomTextView toolbarTitle;
    private CustomTextView issueTitle;
    private CustomTextView issueSubText;
    private CustomButton actionButton;
    private ResizableImageView bottomSkyline;
    private CustomTextView goToHistoryLink;
    private ImageView reviewingLogo;
    private View rideDetailsCard;
    private CustomTextView rideOrigin;
    private CustomTextView rideDestination;
    private CustomTextView rideDate;
    private CustomTextView rideTime;
    private CustomTextView rideCost;
    /**
     * Both fields are filled only by the extra readers in onCreate, and every click handler reads
     * them; click listeners are attached only in populateViews, which runs only when both are
     * non-null.
     */
    private GetSupportActionDetailsResponse actionDetailsResponse;
    private SupportAction supportAction;
    /**
     * Shared by callDriver, which starts the permission request, and onRequestPermissionsResult,
     * which forwards the system's answer back to this same instance.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    /**
     * The analytics map holds only strings, so a missing ride id is sent as the literal text
     * "null" rather than being left out; origin comes from getIncidentOrigin.
     */
    private void logIncidentImpression(@NonNull final String incidentType, @Nullable final Long rideId) {
        AnalyticsLogger.logCustomProperty(
                "support_center_incident_impression",
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("origin", getIncidentOrigin());
                    put("incident_type", incidentType);
                    put("ride_id", (rideId == null) ? "null" : String.valueOf(rideId));
                }}
        );
    }

    /**
     * Callers pass the action id as incidentType and name the channel in contactOption:
     * "zd_ticket" for web, "email", "phone", or the text "null" for server actions.
     */
    private void logIncidentInteraction(@NonNull final String incidentType,
                                        @NonNull final String contactOption,
                                        Long rideId) {
        AnalyticsLogger.logCustomProperty(
                "support_center_incident_interaction",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("incident_type", incidentType);
                    put("contact_option", contactOption);
                    put("ride_id", (rideId != null) ? String.valueOf(rideId) : "null");

                }}
        );
    }
    /**
     * The button is made unclickable for a second before dispatch, so a double tap cannot start
     * two calls or two requests. Action types without a case here do nothing. The server case
     * passes the action id as the issue type.
     */
    private void onIssueActionClick(@NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        logger.debug("Support: issue action click: " + actionDetailsResponse);
        disableViewTemporarily(actionButton);
        switch (actionDetailsResponse.getExecuteAction().getActionDetailsType()) {
            case ActionDetailsCall:
                callDriver(actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getDriverPhoneNumber());
                break;
            case ActionDetailsWeb:
                openWebAction(actionDetailsResponse);
                break;
            case ActionDetailsEmail:
                sendFeedbackEmail(actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getSupportEmail());
                break;
            case ActionDetailsServer:
                executeServerAction(resolveRideId(actionDetailsResponse), supportAction.getActionId());
                break;
        }
    }

    /**
     * With no execute parameters the tap neither logs nor opens anything; otherwise the page URL
     * and the support title are passed to the web view activity under literal string keys.
     */
    private void openWebAction(@NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        if (actionDetailsResponse.getExecuteAction().getExecuteActionParameters() != null) {
            logIncidentInteraction(supportAction.getActionId(), "zd_ticket", resolveRideId(actionDetailsResponse));
            Intent intent = new Intent(this, SupportCenterWebViewActivity.class);
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getUrl());
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
            launchActivity(intent);
        }
    }

    /**
     * The progress overlay shown here is hidden again by launchEmailIntent, which
     * RideFeedbackUtils receives as its callback. The ride id comes from the cached
     * actionDetailsResponse field, not from a parameter.
     */
    private void sendFeedbackEmail(@NonNull String destination) {
        logger.info("SupportCenter: onSendUsFeedbackClick");
        logIncidentInteraction(supportAction.getActionId(), "email", resolveRideId(actionDetailsResponse));
        setProgressVisible(true);
        RideFeedbackUtils.sendSupportEmail(sessionManager.getCredentials(), destination, this, this::launchEmailIntent);
    }

    // Blocks repeated taps on the view for one second
    private void disableViewTemporarily(@NonNull View view) {
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), 1000L);
    }

    /**
     * Besides returning the value, this caches it in the field; onCreate relies on that side
     * effect before populateViews and the click handlers run.
     */
    private SupportAction readSupportActionExtra() {
        supportAction = (SupportAction) getIntent().getSerializableExtra("via.rider.activities.support.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA");
        return supportAction;
    }

    private GetSupportActionDetailsResponse readActionDetailsExtra() {
        actionDetailsResponse = (GetSupportActionDetailsResponse) getIntent().getSerializableExtra("via.rider.activities.support.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA");
        return actionDetailsResponse;
    }

    private void setActionButtonText(@NonNull String actionButtonText) {
        actionButton.setText(actionButtonText);
    }

    private void setIssueTitle(@NonNull String issueTitleText) {
        issueTitle.setText(issueTitleText);
    }

    /**
     * Null or empty cost hides the cost view entirely instead of leaving a blank line.
     */
    private void setCostText(@Nullable String costText) {
        if (TextUtils.isEmpty(costText)) {
            rideCost.setVisibility(View.GONE);
        }
        else {
            rideCost.setText(costText);
            rideCost.setVisibility(View.VISIBLE);
        }
    }

    private void setDateText(@NonNull String dateText) {
        rideDate.setText(dateText);
    }

    private void setDestinationText(@NonNull String destinationText) {
        rideDestination.setText(destinationText);
    }

    private void setOriginText(@NonNull String originText) {
        rideOrigin.setText(originText);
    }

    /**
     * Non-empty time is wrapped in the support_action_ride_time string resource; null or empty
     * hides the row, which populateViews uses when the server sends its own occurrence text.
     */
    private void setTimeText(@Nullable String timeText) {
        if (!TextUtils.isEmpty(timeText)) {
            rideTime.setText(getString(R.string.support_action_ride_time, timeText));
            rideTime.setVisibility(View.VISIBLE);
        }
        else {
            rideTime.setVisibility(View.GONE);
        }
    }

    private void setIssueSubText(@NonNull String issueSubTextText) {
        issueSubText.setText(issueSubTextText);
    }

    /**
     * toolbarTitle stays null when the activity has no toolbar, so the check avoids a crash there;
     * an empty title falls back to the generic support title.
     */
    private void setToolbarTitle(@Nullable String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.support_title) : title);
        }
    }

    /**
     * Turns the screen into a confirmation: the subtext and action button disappear and the title
     * shows the confirmation text. With a null icon the logo is still made visible, keeping
     * whatever image the layout gives it.
     */
    private void showConfirmation(@NonNull String confirmationText, @Nullable SupportActionResponseIcon supportActionResponseIcon) {
        if (supportActionResponseIcon != null) {
            reviewingLogo.setImageResource(supportActionResponseIcon.getIconResId());
        }
        reviewingLogo.setVisibility(View.VISIBLE);
        issueSubText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        setIssueTitle(confirmationText);
    }

    @SuppressLint("MissingPermission")
    private void callDriver(@NonNull String driverPhoneNumber) {
        // The request code 4 must match what PermissionHelper receives in
        // onRequestPermissionsResult. The callback gets a Boolean that dialPhone uses to choose
        // between placing the call and only opening the dialer.
        permissionHelper.requestPermissions(this, 4,
                (requestCall -> dialPhone(driverPhoneNumber, requestCall)),
                PermissionHelper.CALL_PHONE_PERMISSIONS);
    }

    private void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Offline, only a no-connection dialog is shown and nothing is logged. Online without
     * credentials, the method returns silently with no progress and no request. Progress shown
     * here is hidden by either onExecuteSuccess or onExecuteError.
     */
    private void executeServerAction(@Nullable Long rideId, @NonNull String issueType) {
        if (ConnectivityUtils.isConnected(this)) {
            Optional<WhoAmI> whoAmI = sessionManager.getCredentials();
            if (whoAmI.isPresent()) {
                setProgressVisible(true);
                logIncidentInteraction(supportAction.getActionId(), "null", rideId);
                new ExecuteSupportActionRequest(whoAmI.get(),
                        getCityId(),
                        getClientDetails(),
                        "1",
                        rideId,
                        issueType,
                        this::onExecuteSuccess,
                        this::onExecuteError).send();
            }
        }
        else {
            DialogUtils.showNoConnectionDialog(this);
        }
    }

    /**
     * The result code is RESULT_OK in both cases; the caller must read the boolean extra to learn
     * whether an action ran. onCreate passes false when an extra is missing, the dialog button
     * passes true.
     */
    private void finishWithResult(boolean isResultOK) {
        logger.debug("SupportCenter: finishing with result == " + isResultOK);
        setResult(RESULT_OK, new Intent().putExtra("via.rider.activities.support.SupportCenterActivity.ACTION_EXECUTED_EXTRA", isResultOK));
        finish();
    }

    /**
     * Falls back to "support_center" when the caller set no origin or an empty one.
     */
    private String getIncidentOrigin() {
        String incidentOrigin = getIntent().getStringExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        return TextUtils.isEmpty(incidentOrigin) ? "support_center" : incidentOrigin;
    }

    /**
     * The ride summary wins; only without one does it use the stored current ride, and only while
     * hasCurrentRide is true. For example, a summary with ride 42 gives 42 even during another
     * ride; no summary and no current ride give null.
     */
    private Long resolveRideId(GetSupportActionDetailsResponse actionDetailsResponse) {
        Long rideId = null;
        if (actionDetailsResponse != null && actionDetailsResponse.getRideSummary() != null) {
            rideId = actionDetailsResponse.getRideSummary().getRideId();
        }
        else if (hasCurrentRide() && rideIdStore.getRideId().isPresent()) {
            rideId = rideIdStore.getRideId().orElse(null);
        }

        return rideId;
    }

    private void showExecuteResponse(@NonNull ExecuteSupportActionResponse executeSupportActionResponse) {
        logger.info("SupportCenter: reportAndLogout execute support action response");

        // The first server button's text labels the dialog button, cast to SupportButton; a null
        // or empty list falls back to the ok string. Later buttons are ignored.
        String actionButtonText = executeSupportActionResponse.getButtons() != null && !executeSupportActionResponse.getButtons().isEmpty() ?
                ((SupportButton) executeSupportActionResponse.getButtons().get(0)).getText() :
        getString(R.string.ok);
        DialogUtils.showDialog(this, executeSupportActionResponse.getTitle(), executeSupportActionResponse.getBody(),
                actionButtonText, (dialog, which) -> onDialogOk(dialog, which));
        // The confirmation is drawn under the dialog, so the screen already shows the outcome when
        // the dialog is dismissed and the activity finishes.
        if (!TextUtils.isEmpty(executeSupportActionResponse.getConfirmationText())) {
            showConfirmation(executeSupportActionResponse.getConfirmationText(), executeSupportActionResponse.getSupportActionResponseIcon());
        }
    }

    /**
     * Listeners are attached only here, so a screen that finished early in onCreate never reacts
     * to taps. Without action parameters the accident icon and the generic support title are used.
     */
    private void populateViews(@NonNull SupportAction supportAction, @NonNull GetSupportActionDetailsResponse actionDetailsResponse) {

        goToHistoryLink.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        rideDetailsCard.setOnClickListener(this);

        if (supportAction.getActionInfo().getActionParameters() != null) {
            bottomSkyline.setImageResource(supportAction.getActionInfo().getActionParameters().getSupportActionBigIcon().getIconResId());
            setToolbarTitle(supportAction.getActionInfo().getActionParameters().getActionViewTitle());
        }
        else {
            bottomSkyline.setImageResource(SupportActionBigIcon.ACCIDENT.getIconResId());
            setToolbarTitle(getString(R.string.support_title));
        }

        setIssueTitle(actionDetailsResponse.getHeader());
        setIssueSubText(actionDetailsResponse.getSubHeader());
        setActionButtonText(actionDetailsResponse.getActionButtonTitle());
        if (!TextUtils.isEmpty(actionDetailsResponse.getGoToRideHistoryLinkText())) {
            goToHistoryLink.setText(actionDetailsResponse.getGoToRideHistoryLinkText());
        }

        // Without a ride summary the card fields keep whatever the layout shows.
        if (actionDetailsResponse.getRideSummary() != null) {
            setCostText(actionDetailsResponse.getRideSummary().getAmountChargedStr());
            // When the server sends no occurrence text, date and time are both formatted from the
            // timestamp; when it does, that text fills the date slot and the time row is hidden
            // through setTimeText(null).
            if (TextUtils.isEmpty(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getText())) {
                setDateText(DateFormatUtils.formatDate(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
                setTimeText(DateFormatUtils.formatTime(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
            }
            else {
                setDateText(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getText());
                setTimeText(null);
            }
            setOriginText(actionDetailsResponse.getRideSummary().getOrigin());
            setDestinationText(actionDetailsResponse.getRideSummary().getDestination());
        }
    }

    /**
     * requestCall true uses ACTION_CALL and places the call directly; false uses ACTION_DIAL and
     * only fills the dialer. With no app to handle the intent the failure is only logged and the
     * rider sees nothing.
     */
    private void dialPhone(String phoneNumber, Boolean requestCall) {
        logIncidentInteraction(supportAction.getActionId(), "phone", resolveRideId(actionDetailsResponse));
        final Intent callIntent = new Intent(
                requestCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(callIntent);
        }
        catch (ActivityNotFoundException ex) {
            logger.info("No app to handle phone call");
        }
    }

    /**
     * A null response still hides the progress but shows no dialog, so the activity stays open
     * without finishing.
     */
    private void onExecuteSuccess(ExecuteSupportActionResponse executeSupportActionResponse) {
        logger.info("SupportCenter: execute support action response");
        if (executeSupportActionResponse != null) {
            showExecuteResponse(executeSupportActionResponse);
        }
        setProgressVisible(false);
    }

    /**
     * Progress is hidden before the base class handles the error, so the overlay does not cover
     * whatever that handler shows.
     */
    private void onExecuteError(APIError apiError) {
        logger.error("SupportCenter: execute support action error");
        setProgressVisible(false);
        handleApiError(apiError, null);
    }

    /**
     * Any press on the result dialog's button counts as a completed action.
     */
    private void onDialogOk(DialogInterface dialog, int which) {
        finishWithResult(true);
    }

    /**
     * Progress is hidden whether or not an email app was found; when none exists the rider gets a
     * message instead.
     */
    private void launchEmailIntent(Intent emailIntent) {
        try {
            startActivity(emailIntent);
        }
        catch (ActivityNotFoundException ex) {
            DialogUtils.showMessage(this, getString(R.string.couldnt_start_email_app));
        }
        setProgressVisible(false);
    }

    @Override
    public void onClick(View v) {
        // Only the history link and the action button are handled; a tap on the ride details card
        // reaches this method but matches no case.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tvGoToHistory:
                logger.debug("Support: go to ride history click");
                disableViewTemporarily(goToHistoryLink);
                launchActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.cbIssueAction:
                onIssueActionClick(actionDetailsResponse);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are bound before the extras are checked because populateViews writes to them.
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressLayout);
        if (toolbar != null) {
            toolbarTitle = (CustomTextView) toolbar.findViewById(R.id.toolbar_title);
        }
        issueTitle = (CustomTextView) findViewById(R.id.tvIssueTitle);
        issueSubText = (CustomTextView) findViewById(R.id.tvIssueSubText);
        actionButton = (CustomButton) findViewById(R.id.cbIssueAction);
        bottomSkyline = (ResizableImageView) findViewById(R.id.ivIssueDetailsBottomSkyline);
        goToHistoryLink = (CustomTextView) findViewById(R.id.tvGoToHistory);
        reviewingLogo = (ImageView) findViewById(R.id.ivReviewingNoShowLogo);

        rideDetailsCard = findViewById(R.id.cvIssueRideDetails);
        rideDate = (CustomTextView)findViewById(R.id.tvIssueRideDetailsDate);
        rideTime = (CustomTextView)findViewById(R.id.tvIssueRideDetailsTime);
        rideCost = (CustomTextView)findViewById(R.id.tvIssueRideDetailsCost);
        rideOrigin = (CustomTextView)findViewById(R.id.tvIssueRideDetailsOrigin);
        rideDestination = (CustomTextView)findViewById(R.id.tvIssueRideDetailsDestination);

        // The || short-circuits: if the support action is missing, the details extra is never read
        // and its field stays null, which is harmless since the activity finishes.
        if (readSupportActionExtra() == null || readActionDetailsExtra() == null) {
            logger.error("Support: no issue type specified, finishing activity");
            finishWithResult(false);
        }
        else {
            // The impression takes the ride id only from the summary, unlike interactions, which
            // fall back to the current ride through resolveRideId.
            logIncidentImpression(supportAction.getActionId(), actionDetailsResponse.getRideSummary() != null ? actionDetailsResponse.getRideSummary().getRideId() : null);
            populateViews(supportAction, actionDetailsResponse);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The base class and PermissionHelper both get the result; the helper turns it into the
        // Boolean passed to dialPhone.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * These overrides give the base activity the back icon, the layout to inflate and the toolbar
     * id; the layout must contain every id bound in onCreate.
     */
    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_support_action;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}

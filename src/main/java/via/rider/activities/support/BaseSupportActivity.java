/*
 * Gives support screens a shared flow around support actions. onSupportActionClick fetches an
 * action's details for getRideId() and opens SupportActionActivity for a result under request code
 * 31. onActivityResult then passes the executed flag to onSupportActionExecuted. openSupport picks
 * between that flow and a support email, and trackSupportFlow and loadSupportContent log analytics
 * events. Subclasses supply setLoading and may override getRideId, which feeds the details
 * request, the email subject and the analytics.
 */
package via.rider.activities.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import bubble.dan.R;
import via.rider.activities.BaseRiderActivity;
import via.rider.adapters.support.SupportItemsAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.support.ContactSupportBottomSheet;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportOption;
import via.rider.frontend.entity.support.account.SupportAccount;
import via.rider.frontend.entity.support.account.SupportLink;
import via.rider.frontend.request.GetSupportActionDetailsRequest;
import via.rider.frontend.request.GetSupportActionsListRequest;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.RideFeedbackUtils;

/**
 * The base of the support screens: loads the support actions (for the screen's ride, or general),
 * opens one in SupportActionActivity and reports back whether it ran, and falls back to an email to
 * support. Also the listener of the support list and of the contact sheet, whose hooks do nothing here.
 */
public abstract class BaseSupportActivity extends BaseRiderActivity implements SupportItemsAdapter.SupportItemsListener,
        ContactSupportBottomSheet.OnContactSupportOptionClickListener {
    /**
     * Links the launch in onSupportActionClick to the check in onActivityResult; results under
     * other request codes are left to the base class.
     */
    private static final int SUPPORT_ACTION_REQUEST_CODE = 31;
    /**
     * Extra keys are this prefix plus a class and extra name, e.g.
     * "via.rider.activities.support.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA"; the
     * screen on the other side needs the same full strings.
     */
    private static final String EXTRA_PREFIX = "via.rider.activities.support.";
    protected View toolbarContainer;
    protected View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views are looked up by id, so they are null when a subclass layout lacks them.
        toolbarContainer = findViewById(R.id.toolbarContainer);
        bottomBar = findViewById(R.id.bottomBar);
    }

    /**
     * Called with true before the details request and with false on both of its outcomes.
     */
    public abstract void setLoading(boolean loading);

    /** Called with whether the support action that SupportActionActivity showed ran. */
    protected void onSupportActionExecuted(boolean success) {
    }

    /** The ride the screen is about; null for none. */
    @Nullable
    protected Long getRideId() {
        return null;
    }

    /** How long the screen waits for support requests; null for the default. */
    @Nullable
    protected Long getRequestTimeoutMillis() {
        return null;
    }

    public void getSupportActionsList(WhoAmI whoAmI, @Nullable Long rideId, ResponseListener<GetSupportActionsListResponse> listener,
                                      ErrorListener errorListener) {
        new GetSupportActionsListRequest(whoAmI, getCityId(), getClientDetails(), rideId, listener, errorListener).send();
    }

    /** Loads what the action does for the screen's ride and shows it in SupportActionActivity. */
    @Override
    public void onSupportActionClick(@NonNull SupportAction supportAction) {
        WhoAmI whoAmI = getWhoAmI();
        // Without a connection or a signed-in identity nothing is sent, nothing is logged and the
        // loading state is not touched.
        if (!ConnectivityUtils.isConnected(this) || whoAmI == null) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }
        setLoading(true);
        // The action id is logged as the flow before the request goes out, so the event is
        // recorded even when the request fails.
        trackSupportFlow(supportAction.getActionId());
        new GetSupportActionDetailsRequest(whoAmI, getCityId(), getClientDetails(), supportAction.getActionId(), getRideId(),
                details -> {
                    setLoading(false);
                    // The incident origin is copied from this screen's own intent, so it is null
                    // when this screen was opened without one.
                    launchActivityForResult(new Intent(this, SupportActionActivity.class)
                            .putExtra(EXTRA_PREFIX + "SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA", supportAction)
                            .putExtra(EXTRA_PREFIX + "SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA", details)
                            .putExtra(EXTRA_PREFIX + "SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN",
                                    getIntent().getStringExtra(EXTRA_PREFIX + "SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN")),
                            SUPPORT_ACTION_REQUEST_CODE);
                },
                error -> {
                    setLoading(false);
                    handleApiError(error, AccessFromScreenEnum.SupportCenter);
                }).send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished SupportActionActivity with result data reports back; RESULT_CANCELED
        // leaves onSupportActionExecuted uncalled, and a missing flag counts as false.
        if (requestCode == SUPPORT_ACTION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            onSupportActionExecuted(data.getBooleanExtra(EXTRA_PREFIX + "SupportCenterActivity.ACTION_EXECUTED_EXTRA", false));
        }
    }

    /** Opens the action, or without one an email to support about the screen's ride. */
    protected void openSupport(@Nullable SupportAction supportAction, View source) {
        if (supportAction != null) {
            onSupportActionClick(supportAction);
            return;
        }
        // The tapped view stays disabled for 1000 ms, so a second tap in that time cannot start
        // another email.
        source.setEnabled(false);
        source.postDelayed(() -> source.setEnabled(true), 1000L);
        RideFeedbackUtils.sendSupportEmail(sessionManager.getCredentials(), getString(R.string.support_email), this, intent -> {
            // The subject names the ride only when the screen has one; otherwise the email intent
            // keeps whatever subject it was given.
            if (getRideId() != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_ride_subject, getRideId()));
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogUtils.showMessage(this, getString(R.string.couldnt_start_email_app));
            }
        });
    }

    protected void trackSupportFlow(String flow) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("flow", flow);
        // String.valueOf turns a missing ride id into the text "null" rather than leaving the
        // attribute out.
        attributes.put("ride_id", String.valueOf(getRideId()));
        AnalyticsLogger.logCustomProperty("support_flow", MParticle.EventType.Other, attributes);
    }

    /** Records that the support screen opened, and from where. */
    protected void loadSupportContent() {
        Map<String, String> attributes = new HashMap<>();
        // A missing origin extra is likewise logged as the text "null".
        attributes.put("origin", String.valueOf(getIntent().getStringExtra(EXTRA_PREFIX + "SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN")));
        AnalyticsLogger.logCustomProperty("support_center_impression", MParticle.EventType.Navigation, attributes);
    }

    protected void startWebViewActivity(Intent intent) {
        if (ConnectivityUtils.isConnected(this)) {
            launchActivity(intent);
        } else {
            DialogUtils.showNoConnectionDialog(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each result is also handed to a new PermissionHelper after the base class has seen it.
        new PermissionHelper().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSupportOptionSelected(@NonNull SupportAccount supportAccount) {
    }

    @Override
    public void onLegalLinkClicked(@NonNull SupportLink supportLink) {
    }

    @Override
    public void scrollToItem(int position) {
    }

    @Override
    public void onContactOptionSelected(@NonNull ContactSupportOption option) {
    }
}

/*
 * Holds the steps shared by the external sign-in flows, while subclasses decide how signOut works.
 * trackWebLoginSuccess records a web login in two analytics sinks. onExistingUser runs the local
 * setup for a user the server already knows: attribution id, a help-info record, stored
 * credentials, a content refresh and the IDM login flag. onError turns a server error into a
 * dialog and calls the optional callback when the dialog is dismissed.
 */
package via.rider.model.viewModel;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import bubble.dan.R;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.activities.BaseActivity2;
import via.rider.analytics.logs.authentication.SsoAnalyticsLog;
import via.rider.frontend.entity.ride.Error;
import via.rider.frontend.entity.weblogin.LoginResponse2;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.AppThemeManager;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;

/**
 * Shares one static logger with all subclasses. A subclass can hide it with its own field.
 */
public abstract class AbstractBaseExternalSignInViewModel extends ViewModel {

    // region members
    protected static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);
    // endregion

    // region abstract methods
    public abstract void signOut(
            Activity activity, String webClientId, @Nullable final OnCompleteListener onCompleteListener
    );
    // endregion

    public void trackWebLoginSuccess(boolean isNewUser, String authId, String authType, String correlationId) {
        // Sends the custom event through an anonymous HashMap subclass that is filled in its
        // initializer block. new_user is encoded as "1" or "0".
        AnalyticsLogger.logCustomProperty(
                "webpage_login_success",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("3rd_party_name", authType);
                    put("new_user", isNewUser ? "1" : "0");
                }}
        );

        // The SSO log always names the provider "sso" here. GoogleSignInViewModel has a separate
        // method that passes the provider in.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SsoAnalyticsLog(correlationId, authId, "sso"));
    }

    public void onExistingUser(@NonNull BaseActivity2 context, LoginResponse2 result, CredentialsRepository credentialsRepository, LoginEmailRepository repository) {
        logger.debug("SignInViewModel: onExistingUser");

        // Assumes the login result carries a whosAsking user. The id read here keys the
        // attribution, the help-info record and the credentials below.
        long userId = result.getWhosAsking().getId();
        if (AppThemeManager.config.isAppsFlyerEnabled()) {
            // Adding calls for remarketing and analytics.
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
        }

        // Initializing the user data in case he has never signed in from this anonymous device.
        try (UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(context)) {
            SerializableUserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
            // A record is created only when none exists for this id, so a returning user keeps
            // their stored flags. A new record starts with the waive-surcharge notice marked as
            // not shown.
            if (userHelpInfo == null) {
                userHelpInfo = new SerializableUserHelpInfo(userId);
                userHelpInfo.setWaiveSurchargeThresholdShown(false);
                userHelpInfoRepository.add(userHelpInfo);
            }
        }

        // Stores the id and auth token before the content refresh and the login flag, so both run
        // with the new credentials already saved.
        credentialsRepository.saveCredentials(userId, result.getWhosAsking().getAuthToken());
        Leanplum.forceContentUpdate();

        // assure login repository is send the isIDM flag
        repository.setIsIdmLogin(true);
    }

    /**
     * The announcement path needs a non-null error whose announcement holds at least one button.
     * Its first label becomes the dialog button, and a list with no buttons would make get(0)
     * throw. Any other case, including a null error, shows the generic server error text.
     */
    public void onError(@Nullable final Error error, final BaseActivity2 context, @Nullable final ActionCallback actionCallback) {
        if (error != null && error.getAnnouncement() != null) {
            Announcement announcement = error.getAnnouncement();
            logger.debug("WebLogin: onError = " + announcement.getBody());
            DialogUtils.showDialog(
                    context,
                    announcement.getTitle(),
                    announcement.getBody(),
                    announcement.getButtons().get(0).getLabel(),
                    (dialog, which) -> {
                        // The callback is optional and is invoked with null, so callers learn only
                        // that the dialog was dismissed.
                        if (actionCallback != null) {
                            actionCallback.call(null);
                        }
                    }
            );
        } else {
            DialogUtils.showErrorDialog(
                    context,
                    context.getString(R.string.error_server),
                    (dialog, which) -> {
                        if (actionCallback != null) {
                            actionCallback.call(null);
                        }
                    }
            );
        }
    }
}

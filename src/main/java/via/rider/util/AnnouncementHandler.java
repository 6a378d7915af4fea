/*
 * Turns a server-sent announcement, often carried inside an API error, into a dialog on the given
 * activity. The public entry points all end in showAnnouncementFromSource, which first requires
 * some visible text, then picks one dialog kind by checking button actions in a fixed priority
 * order, and returns whether a dialog was shown. Each private show method wraps the caller's
 * listener, so a confirm or cancel can first launch a screen, open a URL or login page, or log
 * analytics, and then forward to the caller's listener when it is non-null. handleTouristCpfError
 * is a separate path that falls back to a generic server error dialog.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bubble.dan.R;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.activities.BaseActivity2;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.CancelRideAnnouncementDialog;
import via.rider.dialog.LoginScreenAnnouncementDialog;
import via.rider.dialog.PurchaseAnnouncementDialog;
import via.rider.dialog.SsoLoginAnnouncementDialog;
import via.rider.dialog.TermsAnnouncementDialog;
import via.rider.dialog.TouristMissingCpfAnnouncementDialog;
import via.rider.dialog.UrlAnnouncementDialog;
import via.rider.dialog.WebViewAnnouncementDialog;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.payment.AddPmBlockerAnalyticsLog;
import via.rider.tracking.logs.payment.AddPmBlockerButtonAnalyticsLog;
import via.rider.util.login.LoginUtils;

public class AnnouncementHandler {

    /**
     * Used only by the URL dialog to record whether a URL was found for the announcement.
     */
    private static ViaLogger logger = ViaLogger.getLogger(AnnouncementHandler.class);

    /**
     * Linear scan that returns true at the first button whose action equals the requested one, and
     * false for an empty button list. The requested action is the receiver of equals, so a button
     * with a null action simply does not match.
     */
    public static boolean hasButtonAction(@NonNull final Announcement announcement, @NonNull final AnnouncementButtonAction buttonAction) {
        for (AnnouncementButton button: announcement.getButtons()) {
            if (buttonAction.equals(button.getAction())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Adds no behaviour of its own: both dialog callbacks go straight to the caller's listener
     * through the null-checking notify helpers.
     */
    private static void showCancelRideDialog(BaseActivity2 activity, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener) {
        new CancelRideAnnouncementDialog(activity, announcement, new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                notifyConfirmed(listener);
            }

            @Override
            public void onCancelled() {
                notifyCancelled(listener);
            }
        }).show();

    }

    /**
     * On confirm, the login page is opened once for each OPEN_SSO_LOGIN button, so two such
     * buttons open it twice. The caller's listener runs next, and the signup-failure click is
     * logged last with a null url because no URL is involved here.
     */
    private static void showSsoLoginDialog(BaseActivity2 activity, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener, View v) {

        new SsoLoginAnnouncementDialog(activity,
                DefaultAnnouncementDialog.AnnouncementType.SSO_LOGIN,
                announcement,new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                for (AnnouncementButton button: announcement.getButtons()) {
                    if (AnnouncementButtonAction.OPEN_SSO_LOGIN.equals(button.getAction())) {
                        LoginUtils.openLoginPage(activity,v, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp);
                    }
                }
                if(listener != null) {
                    listener.onConfirmed();
                }
                trackSignupFailureCta(null);
            }

            @Override
            public void onCancelled() {
                notifyCancelled(listener);
            }
        }).show();

    }

    /**
     * Same flow as the SSO dialog but keyed on OPEN_LOGIN_SCREEN, still built with the SSO_LOGIN
     * type, and with no analytics event.
     */
    private static void showLoginScreenDialog(BaseActivity2 activity, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener, View v) {

        new LoginScreenAnnouncementDialog(activity,
                DefaultAnnouncementDialog.AnnouncementType.SSO_LOGIN,
                announcement,new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                for (AnnouncementButton button: announcement.getButtons()) {
                    if (AnnouncementButtonAction.OPEN_LOGIN_SCREEN.equals(button.getAction())) {
                        LoginUtils.openLoginPage(activity,v, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp);
                    }
                }
                if(listener != null) {
                    listener.onConfirmed();
                }
            }

            @Override
            public void onCancelled() {
                notifyCancelled(listener);
            }
        }).show();

    }

    /**
     * Confirm opens the ride-credit purchase screen for a result with request code 8. Cancel does
     * not just close: it opens the credit card editing screen, so declining the purchase leads the
     * rider to payment setup. In both branches the screen is launched before the caller's listener
     * is told.
     */
    private static void showPurchaseCreditDialog(BaseActivity2 activity, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener) {
        new PurchaseAnnouncementDialog(activity,DefaultAnnouncementDialog.AnnouncementType.RIDE_CREDIT,announcement,new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                Intent intent = new Intent(activity, RideCreditActivity.class);
                intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", true);
                activity.launchActivityForResult(intent, 8);
                notifyConfirmed(listener);
            }

            @Override
            public void onCancelled() {
                Intent intent = new Intent(activity, EditCreditCardActivity.class);
                activity.launchActivity(intent);
                notifyCancelled(listener);
            }
        }).show();

    }

    /**
     * Mirrors the purchase-credit dialog with the VIA_PASS type, opening the pass screen with
     * request code 10; cancel likewise opens credit card editing.
     */
    private static void showSubscriptionDialog(final BaseActivity2 activity, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener) {
        new PurchaseAnnouncementDialog(activity, DefaultAnnouncementDialog.AnnouncementType.VIA_PASS, announcement, new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                Intent intent = new Intent(activity, ViaPassActivity.class);
                // The extra key is the same string used by the ride-credit path, so the receiving
                // screen must read that exact key.
                intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", true);
                activity.launchActivityForResult(intent, 10);
                notifyConfirmed(listener);
            }

            @Override
            public void onCancelled() {
                Intent intent = new Intent(activity, EditCreditCardActivity.class);
                activity.launchActivity(intent);
                notifyCancelled(listener);
            }
        }).show();
    }

    /**
     * Accepts a plain Activity, since it only needs startActivity.
     */
    private static void showUrlDialog(final Activity context, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener) {
        new UrlAnnouncementDialog(context, null, announcement, new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                String url = null;

                // Every OPEN_URL button overwrites url, so the last such button decides it, even
                // when its action data yields null.
                for (AnnouncementButton button: announcement.getButtons()) {
                    if (AnnouncementButtonAction.OPEN_URL.equals(button.getAction())) {
                        url = ObjectUtils.resolveOrNull(() -> button.getActionData().getUrl());
                    }
                }
                if (url != null) {
                    logger.debug(String.format("url %1$S for announcement %2$s was found. Opening website", url, announcement.getAnnouncementId()) );
                    // ACTION_VIEW hands the URL to whatever app the system picks, typically a
                    // browser.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    logger.error(String.format("url for announcement %1$s was not found", announcement.getAnnouncementId()) );
                }
                if (listener != null) {
                    listener.onConfirmed();
                }

                // Logged whether or not a URL was found; a missing URL is recorded as null.
                trackSignupFailureCta(url);
            }

            @Override
            public void onCancelled() {
                notifyCancelled(listener);
            }
        }).show();
    }

    /**
     * Built with the RIDER_MISSING_CPF type and only forwards confirm and cancel.
     */
    private static void showWebViewDialog(final BaseActivity2 context, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener) {
        new WebViewAnnouncementDialog(context, DefaultAnnouncementDialog.AnnouncementType.RIDER_MISSING_CPF, announcement, new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                notifyConfirmed(listener);
            }

            @Override
            public void onCancelled() {
                notifyCancelled(listener);
            }
        }).show();
    }

    /**
     * Shown only when no higher-priority action is present; it forwards both callbacks unchanged.
     */
    private static void showTermsDialog(final BaseActivity2 context, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener) {
        new TermsAnnouncementDialog(context, announcement, new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                notifyConfirmed(listener);
            }

            @Override
            public void onCancelled() {
                notifyCancelled(listener);
            }
        }).show();
    }

    /**
     * Separate from the announcement dispatch and gives the caller no callback. With no error or
     * no announcement text it shows the generic server error string and logs nothing. Otherwise it
     * logs the blocker impression with the given source and action, and only the back or cancel
     * path logs a button event; confirm does nothing here.
     */
    public static void handleTouristCpfError(BaseActivity2 activity, APIError apiError, final String source, final String action){
        if (apiError == null || !AnnouncementHandler.hasAnnouncementContent(apiError.getAnnouncement())) {
            DialogUtils.showErrorDialog(activity, activity.getString(R.string.error_server));
            return;
        }
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AddPmBlockerAnalyticsLog("add_pm_blocker", "local_users_only", source, action));

        TouristMissingCpfAnnouncementDialog dialog = new TouristMissingCpfAnnouncementDialog(activity, DefaultAnnouncementDialog.AnnouncementType.TOURIST_MISSING_CPF, apiError.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {

            }

            @Override
            public void onCancelled() {
                AnalyticsTracker.getInstance().trackAnalyticsLog(new AddPmBlockerButtonAnalyticsLog("add_pm_blocker", "local_users_only", source, action, "ok", "back"));

            }
        });
        dialog.show();
    }

    /**
     * A null announcement has no content, and so does one whose body, title and subtitle are all
     * null or empty, since TextUtils.isEmpty treats both as empty. Buttons are not looked at here.
     */
    public static boolean hasAnnouncementContent(final Announcement announcement) {
        return  (announcement != null &&
                (!TextUtils.isEmpty(announcement.getBody()) ||
                        !TextUtils.isEmpty(announcement.getTitle()) ||
                        !TextUtils.isEmpty(announcement.getSubtitle())));
    }

    public static boolean hasAcceptTermsButton(final Announcement announcement) {
        return hasButtonAction(announcement, AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS);
    }

    /**
     * Sent as an mParticle navigation event. HashMap accepts a null value, so the url attribute
     * may be null.
     */
    private static void trackSignupFailureCta(@Nullable String url) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("url", url);
        AnalyticsLogger.logCustomProperty("signup_rider_info_failure_cta_click", MParticle.EventType.Navigation, eventAttributes);
    }

    /**
     * Null-safe forwarding, so every dialog accepts a null listener from the caller.
     */
    private static void notifyCancelled(DefaultAnnouncementDialog.AnnouncementListener listener){
        if(listener != null){
            listener.onCancelled();
        }
    }

    /**
     * Same null guard for the confirm side.
     */
    private static void notifyConfirmed(DefaultAnnouncementDialog.AnnouncementListener listener){
        if(listener != null){
            listener.onConfirmed();
        }
    }

    /**
     * Convenience entry with no source screen.
     */
    public static boolean showAnnouncement(@NonNull final BaseActivity2 activity, @NonNull Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener, View v) {
        return showAnnouncementFromSource(activity, announcement, listener, v, null);
    }

    /**
     * The first matching action in the chain wins. For example, buttons
     * [ACCEPT_TERMS_AND_CONDITIONS, OPEN_WEBVIEW] show the web view dialog, because OPEN_WEBVIEW
     * is checked earlier, and an OPEN_URL button beats every other action. The method returns
     * false, and the listener is never called, when there is no text or none of the eight actions
     * is present. The content check also ensures announcement is non-null before the button scans.
     */
    public static boolean showAnnouncementFromSource(@NonNull final BaseActivity2 activity, final Announcement announcement, final DefaultAnnouncementDialog.AnnouncementListener listener, final View v, final AccessFromScreenEnum sourceScreen) {
        if (!hasAnnouncementContent(announcement)) {
            return false;
        }
        if (AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_URL)) {
            showUrlDialog(activity, announcement, listener);
        } else if (AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_SSO_LOGIN)) {
            showSsoLoginDialog(activity, announcement, listener,v);
        } else if (AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_LOGIN_SCREEN)) {
            showLoginScreenDialog(activity, announcement, listener,v);
        } else if (AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_PURCHASE_CREDIT)) {
            showPurchaseCreditDialog(activity, announcement, listener);
        } else if (AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM)) {
            showSubscriptionDialog(activity, announcement, listener);
        } else  if (AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_WEBVIEW)) {
            showWebViewDialog(activity, announcement, listener);
        }  else if (AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE)) {
            showCancelRideDialog(activity, announcement, listener);
        } else if (AnnouncementHandler.hasAcceptTermsButton(announcement)) {
            showTermsDialog(activity, announcement, listener);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shows an error's announcement with no listener and no view.
     */
    public static boolean showErrorAnnouncement(@NonNull final BaseActivity2 activity, @NonNull APIError apiError) {
        return showErrorAnnouncementInView(activity, apiError, null, null);
    }

    /**
     * Same, but with a listener for the dialog result.
     */
    public static boolean showErrorAnnouncementWithListener(@NonNull final BaseActivity2 activity, @NonNull APIError apiError, DefaultAnnouncementDialog.AnnouncementListener listener) {
        return showErrorAnnouncementInView(activity, apiError, listener, null);
    }

    /**
     * apiError must be non-null. The method returns false when the error carries no announcement
     * text, so the caller can fall back to its own error UI.
     */
    public static boolean showErrorAnnouncementInView(@NonNull final BaseActivity2 activity, @NonNull APIError apiError, DefaultAnnouncementDialog.AnnouncementListener listener, final View v) {
        if (!hasAnnouncementContent(apiError.getAnnouncement())) {
            return false;
        }
        return showAnnouncementFromSource(activity, apiError.getAnnouncement(), listener, v, null);
    }
}

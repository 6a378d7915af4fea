/*
 * Checks the Play in-app update service for an available or already running update and reports the
 * outcome to an AppUpdateListener. It also logs force-update dialog impressions and actions
 * through AnalyticsLogger. When an immediate update is available, checkForUpdate records the
 * screen it was triggered from, logs an impression, logs an "update" action and fires the neutral
 * button callback before telling the listener. The screen is kept in accessFromScreen and read by
 * every later analytics event, so setAccessFromScreen must run first for the right screen to be
 * reported. checkForDownloadedUpdate reacts only to an update already in progress.
 */
package via.rider.model.viewModel

import android.app.Application
import android.content.DialogInterface

import androidx.lifecycle.AndroidViewModel

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.mparticle.MParticle

import java.util.HashMap

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.update.AppUpdateListener

class ForceUpdateViewModel(application: Application) : AndroidViewModel(application) {
    private val logger: ViaLogger = ViaLogger.getLogger(ForceUpdateViewModel::class.java)
    /**
     * Stays NotAvailable until checkForUpdate finds an immediate update or setAccessFromScreen is
     * called.
     */
    private var accessFromScreen: AccessFromScreenEnum = AccessFromScreenEnum.NotAvailable

    /**
     * Only an allowed immediate update ends in onUpdateAvailable. Flexible-only, unavailable and
     * failed checks all end in onUpdateUnavailable, so the listener hears one outcome per check.
     */
    fun checkForUpdate(
        appUpdateManager: AppUpdateManager,
        accessFrom: AccessFromScreenEnum,
        onClickListener: DialogInterface.OnClickListener?,
        onAppUpdateListener: AppUpdateListener
    ) {
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    when {
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> {
                            logger.info("IMMEDIATE Update is available")
                            // Order matters: the screen must be stored before the impression and
                            // action events read it.
                            setAccessFromScreen(accessFrom)
                            logUpdateNotificationImpression()
                            // This also logs an "update" action and fires the neutral button on
                            // the supplied listener, before onAppUpdateListener is told.
                            handleNeutralClick(onClickListener)
                            onAppUpdateListener.onUpdateAvailable(appUpdateInfo, AppUpdateType.IMMEDIATE)
                        }
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                            logger.info("FLEXIBLE Update is available, but not supported yet")
                            onAppUpdateListener.onUpdateUnavailable()
                        }
                        else -> onAppUpdateListener.onUpdateUnavailable()
                    }
                } else {
                    logger.info("Update is not available")
                    onAppUpdateListener.onUpdateUnavailable()
                }
            }
            .addOnFailureListener { exception ->
                logger.error("In App update On Failure Listener called with exception ", exception)
                onAppUpdateListener.onUpdateUnavailable()
            }
    }

    fun checkForDownloadedUpdate(
        appUpdateManager: AppUpdateManager,
        onAppUpdateListener: AppUpdateListener
    ) {
        // Only success is handled. Any availability other than an update already in progress is
        // ignored by DownloadedUpdateListener.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(
            DownloadedUpdateListener(onAppUpdateListener)
        )
    }

    /**
     * Each action event carries the action string and the currently stored screen; "cancel" is
     * logged with whatever setAccessFromScreen last stored.
     */
    fun logUpdateNotificationAction(action: String) {
        val attributes: MutableMap<String, String> = HashMap()
        attributes["action"] = action
        attributes["access_from_screen"] = accessFromScreen.getValue()
        AnalyticsLogger.logCustomProperty("force_update_notification_action", MParticle.EventType.Navigation, attributes)
    }

    /**
     * Logs first, then forwards to the listener with a null dialog and the given button constant;
     * with a null listener, only the log happens.
     */
    private fun handleDialogClick(
        inAppUpdateActionAnalyticsLog: String,
        onDialogClickListener: DialogInterface.OnClickListener?,
        buttonType: Int
    ) {
        logUpdateNotificationAction(inAppUpdateActionAnalyticsLog)
        if (onDialogClickListener != null) {
            onDialogClickListener.onClick(null, buttonType)
        }
    }

    fun handleNeutralClick(onDialogClickListener: DialogInterface.OnClickListener?) {
        handleDialogClick("update", onDialogClickListener, DialogInterface.BUTTON_NEUTRAL)
    }

    fun handleNegativeClick(onDialogClickListener: DialogInterface.OnClickListener?) {
        handleDialogClick("cancel", onDialogClickListener, DialogInterface.BUTTON_NEGATIVE)
    }

    /**
     * Positive and neutral clicks both log "update"; only the button constant passed to the
     * listener differs.
     */
    fun handlePositiveClick(onDialogClickListener: DialogInterface.OnClickListener?) {
        handleDialogClick("update", onDialogClickListener, DialogInterface.BUTTON_POSITIVE)
    }

    /**
     * The impression event carries only the stored screen, so it reports NotAvailable if no screen
     * has been set.
     */
    fun logUpdateNotificationImpression() {
        val attributes: MutableMap<String, String> = HashMap()
        attributes["access_from_screen"] = accessFromScreen.getValue()
        AnalyticsLogger.logCustomProperty("force_update_notification_impression", MParticle.EventType.Navigation, attributes)
    }

    fun setAccessFromScreen(accessFrom: AccessFromScreenEnum) {
        accessFromScreen = accessFrom
    }

    // Resumes an immediate update that is already in progress.
    private class DownloadedUpdateListener(private val listener: AppUpdateListener) : OnSuccessListener<AppUpdateInfo> {
        /**
         * Reports IMMEDIATE so the caller resumes the same flow; other availability values produce
         * no callback.
         */
        override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                listener.onUpdateAvailable(appUpdateInfo, AppUpdateType.IMMEDIATE)
            }
        }
    }
}

package via.rider.update

import com.google.android.play.core.appupdate.AppUpdateInfo

/** Hears whether the store has an update the app must install before going on. */
interface AppUpdateListener {
    fun onUpdateAvailable(appUpdateInfo: AppUpdateInfo, updateType: Int)

    fun onUpdateUnavailable()
}

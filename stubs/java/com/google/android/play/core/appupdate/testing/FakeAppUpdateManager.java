// Stand-in for Play Core (com.google.android.play.core.appupdate.testing.FakeAppUpdateManager): the store
// as a test sets it; no update until setUpdateAvailable. An update flow started is only recorded as visible.
package com.google.android.play.core.appupdate.testing;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class FakeAppUpdateManager implements AppUpdateManager {
    private AppUpdateInfo info = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE);
    private boolean immediateFlowVisible;

    public FakeAppUpdateManager(Context context) {
    }

    /**
     * The version code is ignored; the library fake reports it as the available version.
     */
    public void setUpdateAvailable(int availableVersionCode, int allowedType) {
        info = new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, allowedType);
    }

    public void setUpdateNotAvailable() {
        info = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE);
        immediateFlowVisible = false;
    }

    public boolean isImmediateFlowVisible() {
        return immediateFlowVisible;
    }

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(info, null);
    }

    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        immediateFlowVisible = appUpdateType == AppUpdateType.IMMEDIATE;
        return true;
    }
}

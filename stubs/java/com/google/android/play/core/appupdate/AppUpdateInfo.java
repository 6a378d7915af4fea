// Stand-in for Play Core (com.google.android.play.core.appupdate.AppUpdateInfo): whether the store has a
// newer version and which update types it allows.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;
    private final int[] allowedTypes;

    public AppUpdateInfo(int availability, int... allowedTypes) {
        this.availability = availability;
        this.allowedTypes = allowedTypes;
    }

    public int updateAvailability() {
        return availability;
    }

    public boolean isUpdateTypeAllowed(int type) {
        for (int allowed : allowedTypes) {
            if (allowed == type) return true;
        }
        return false;
    }
}

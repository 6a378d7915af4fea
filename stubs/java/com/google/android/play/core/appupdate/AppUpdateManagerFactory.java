// Stand-in for Play Core (com.google.android.play.core.appupdate.AppUpdateManagerFactory): the app's update
// manager is one FakeAppUpdateManager, the store as a test sets it (no update until a test sets one).
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

public class AppUpdateManagerFactory {
    private static FakeAppUpdateManager store;

    public static synchronized AppUpdateManager create(Context context) {
        if (store == null) store = new FakeAppUpdateManager(context.getApplicationContext());
        return store;
    }
}

// Stand-in for the Zendesk Chat (Zopim) SDK's resources: its close icon, drawn by the app's own drawable here.
package com.zopim.android.sdk;

public final class R {
    public static final class drawable {
        public static final int ic_close_black_24dp = bubble.dan.R.drawable.ic_close_black_24dp;
    }
}

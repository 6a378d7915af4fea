// Stand-in for the Facebook share SDK (com.facebook.share.widget): it can show no content type, so
// callers take their fallback.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;

public class ShareDialog extends FacebookDialogBase<Object, Object> {
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }
}

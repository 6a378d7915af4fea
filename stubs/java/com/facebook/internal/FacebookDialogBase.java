// Stand-in for the Facebook share SDK (com.facebook.internal): a dialog that never shows, since the
// SDK is not set up here.
package com.facebook.internal;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    public void show(CONTENT content) {
    }
}

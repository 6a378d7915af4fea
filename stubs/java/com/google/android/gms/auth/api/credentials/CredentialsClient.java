// Stand-in for Smart Lock for Passwords (com.google.android.gms.auth.api.credentials.CredentialsClient):
// no saved credential and no sign-in hint on this device.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {
    public static CredentialsClient getClient(Activity activity) {
        return new CredentialsClient();
    }

    /** The credential saved for the app; fails with SIGN_IN_REQUIRED (4) when there is none. */
    public Task<Credential> request() {
        return Tasks.forException(new ApiException(4));
    }

    /** The identity the rider picks from the device's accounts to fill a form. */
    public Task<Credential> getHint() {
        return Tasks.forException(new ApiException(4));
    }
}

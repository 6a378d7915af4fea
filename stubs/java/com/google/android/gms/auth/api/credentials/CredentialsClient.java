// Stand-in for Smart Lock for Passwords (com.google.android.gms.auth.api.credentials.CredentialsClient):
// no saved credential and no sign-in hint on this device, unless a test's own call sets one.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {
    private static Credential saved;
    private static Credential hint;

    public static void setDeviceCredentials(Credential savedCredential, Credential hintCredential) {
        saved = savedCredential;
        hint = hintCredential;
    }

    public static CredentialsClient getClient(Activity activity) {
        return new CredentialsClient();
    }

    /** The credential saved for the app; fails with SIGN_IN_REQUIRED (4) when there is none. */
    public Task<Credential> request() {
        return answer(saved);
    }

    /** The identity the rider picks from the device's accounts to fill a form. */
    public Task<Credential> getHint() {
        return answer(hint);
    }

    private static Task<Credential> answer(Credential credential) {
        return credential != null ? Tasks.forResult(credential) : Tasks.forException(new ApiException(4));
    }
}

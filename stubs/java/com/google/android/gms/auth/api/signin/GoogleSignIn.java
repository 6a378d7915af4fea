// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn): nobody is signed in,
// so a sign-in result is "cancelled" (12501), unless a test's own call picks an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount account;

    /** What the account picker answers next: the account the rider picks. */
    public static void setPickedAccount(GoogleSignInAccount picked) {
        account = picked;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return account != null ? Tasks.forResult(account) : Tasks.forException(new ApiException(12501));
    }
}

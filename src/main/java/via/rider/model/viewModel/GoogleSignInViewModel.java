/*
 * Performs Google sign-in and sign-out through the Play services GoogleSignInClient. Both paths
 * build the same options: ID token for the given web client id, email and profile. startSignIn
 * first signs out any current Google account. Only when that sign-out completes does it launch the
 * sign-in Intent, so the user always goes through the account chooser. The requestCode lets the
 * activity match the result.
 */
package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.analytics.logs.authentication.SsoAnalyticsLog;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

public class GoogleSignInViewModel extends AbstractBaseExternalSignInViewModel {

    // region members
    private static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);
    // endregion

    @Override
    public void signOut(
            Activity activity, String webClientId, @Nullable final OnCompleteListener onCompleteListener
    ) {
        // The options must match the ones used in startSignIn so both work with the same client
        // configuration.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .requestProfile()
                .build();

        final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);

        // The listener is registered against the activity. The Play services Tasks API then ties
        // the callback to that activity's lifecycle.
        googleSignInClient
                .signOut()
                .addOnCompleteListener(activity, onCompleteListener);
    }

    /**
     * Sends the same custom event as trackWebLoginSuccess, except the SSO log records the given
     * authProvider rather than the fixed "sso".
     */
    public void trackSignInSuccess(
            boolean isNewUser, String authId, String authType, String correlationId, String authProvider
    ) {
        AnalyticsLogger.logCustomProperty(
                "webpage_login_success",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("3rd_party_name", authType);
                    put("new_user", isNewUser ? "1" : "0");
                }}
        );

        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new SsoAnalyticsLog(correlationId, authId, authProvider)
        );
    }

    public void startSignIn(final Activity activity, final String webClientId, final int requestCode) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .requestProfile()
                .build();

        final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);

        // The Intent is built before signing out, so only the launch waits on the sign-out task.
        final Intent googleSignInIntent = googleSignInClient.getSignInIntent();

        // OnCompleteListener runs whether the sign-out succeeds or fails, so a sign-out error does
        // not block the sign-in screen.
        signOut(activity, webClientId, task -> activity.startActivityForResult(googleSignInIntent, requestCode));
    }
}

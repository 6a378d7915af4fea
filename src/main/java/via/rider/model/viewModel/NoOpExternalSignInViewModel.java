/*
 * Provides an external sign-in model whose signOut does nothing, for flows with no external
 * account.
 */
package via.rider.model.viewModel;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;

public class NoOpExternalSignInViewModel extends AbstractBaseExternalSignInViewModel {

    /**
     * Never invokes onCompleteListener, so callers must not wait on it.
     */
    @Override
    public void signOut(Activity activity, String webClientId, @Nullable OnCompleteListener onCompleteListener) {
        // do nothing
    }
}

package via.rider.util;

import android.widget.Switch;

import java.util.function.Consumer;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseActivity2;
import via.rider.eventbus.event.ProfileRefreshEvent;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.SetWavRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;

/** Turns the rider's wheelchair-accessible-vehicle need on or off. */
public class WavUtils {
    /** Where the setting is changed. */
    public enum Source {
        ACCOUNT
    }

    /**
     * Saves the setting; the updated account is stored and handed on (the profile listener hears of profile
     * replies, which this request does not give). On failure the toggle is reverted and the error handed on.
     */
    public static void toggleWav(BaseActivity2 activity, Switch toggle, RiderProfile profile, Consumer<Boolean> progress, boolean wav,
                                 Consumer<UpdateProfileResponse> onProfileUpdated, Consumer<GetAccountResponse> onAccountUpdated,
                                 Consumer<APIError> onError, Runnable revert, Source source, boolean notifyScreens) {
        progress.accept(true);
        toggle.setEnabled(false);
        new SetWavRequest(activity.getWhoAmI(), activity.getCityId(), activity.getClientDetails(), wav, account -> {
            progress.accept(false);
            toggle.setEnabled(true);
            ViaRiderApplication.getInstance().getAccountRepository().setAccountResponse(account);
            onAccountUpdated.accept(account);
            if (notifyScreens) ViaRiderApplication.getInstance().getEventBus().post(new ProfileRefreshEvent());
        }, error -> {
            progress.accept(false);
            toggle.setEnabled(true);
            revert.run();
            onError.accept(error);
        }).send();
    }
}

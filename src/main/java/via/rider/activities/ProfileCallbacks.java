/*
 * Groups the profile-update listener: one call with the update response on success, one with the
 * API error on failure.
 */
package via.rider.activities;

import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;

/** Callbacks of profile changes. */
public interface ProfileCallbacks {
    interface ProfileUpdateListener {
        void onProfileUpdated(UpdateProfileResponse response);

        void onError(APIError error);
    }
}

/*
 * Receives the single sign-on login URL reply, or the API error that replaced it.
 */
package via.rider.listeners;

import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.frontend.error.APIError;

public interface SsoLoginListener {
    void onSuccess(GetSSOLoginUrlResponse response);

    void onError(APIError error);
}

/*
 * Receives either the share configurations reply or the error that ended the request.
 */
package via.rider.listeners;

import via.rider.frontend.response.GetShareConfigurationsResponse;

public interface ShareConfigCallback {
    void onSuccess(GetShareConfigurationsResponse response);

    void onFailure(Throwable error);
}

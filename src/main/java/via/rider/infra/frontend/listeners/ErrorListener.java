/*
 * Gets a failed request's APIError; BaseRequest calls it on the main thread.
 */
package via.rider.infra.frontend.listeners;

import via.rider.infra.frontend.error.APIError;

public interface ErrorListener {
    void onErrorResponse(APIError error);
}

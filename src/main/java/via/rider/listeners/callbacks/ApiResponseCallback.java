package via.rider.listeners.callbacks;

import via.rider.infra.frontend.error.APIError;

/** Hears how a request ended. */
public interface ApiResponseCallback {
    void onResponse(Object response);

    void onError(APIError error);
}

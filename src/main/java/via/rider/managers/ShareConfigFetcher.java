/*
 * Loads share configurations for the current city, from ShareConfigurationRepository when its
 * stored data is valid, or otherwise from a server request. A fresh request keeps only a weak
 * reference to the activity. If the activity is still alive, the result is logged to analytics
 * with connectivity details, a success is saved to the repository, and a failure is handled by
 * type and may show a dialog; the caller's callback, if given, runs last. If the activity is gone,
 * the callback gets the result directly, with no saving, logging or dialog.
 */
package via.rider.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import bubble.dan.R;

import com.mparticle.MParticle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import via.rider.activities.AuthErrorHandler;
import via.rider.activities.BaseActivity2;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.listeners.ShareConfigCallback;
import via.rider.repository.CityRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.util.DialogUtils;
import via.rider.util.DisplayInfo;

public class ShareConfigFetcher {

    /**
     * Builds analytics properties that compare connectivity before and after the request. For
     * example, connected before, offline after, and an error with a cause gives four entries:
     * "true", "false", the error text and its cause text.
     */
    private Map<String, String> buildConnectivityProperties(
            BaseActivity2 activity, boolean connectionBeforeRequest, Exception exception) {
        Map<String, String> connectivityProperties = new HashMap<>();
        connectivityProperties.put("connectivity_test_before_request", String.valueOf(connectionBeforeRequest));
        connectivityProperties.put("connectivity_test_after_request", String.valueOf(ConnectivityUtils
                .isConnected(activity)));
        if (exception != null) {
            connectivityProperties.put("connectivity_test_exception", exception.toString());
            if (exception.getCause() != null) {
                connectivityProperties.put("connectivity_test_exception_cause", exception.getCause().toString());
            }
        }

        return connectivityProperties;
    }


    private void onShareConfigSuccess(BaseActivity2 activity, boolean connectionBeforeRequest,
                                      WeakReference<Context> activityRef,
                                      ShareConfigCallback shareConfigCallback,
                                      GetShareConfigurationsResponse response) {
        AnalyticsLogger.logCustomProperty("api_request_response",
                MParticle.EventType.Other,
                buildConnectivityProperties(activity, connectionBeforeRequest, null));
        // Saved before the callback runs, so a later getShareConfigurations call can serve this
        // response from the repository while it stays valid.
        new ShareConfigurationRepository(activityRef.get()).save(response);

        if (shareConfigCallback != null) {
            shareConfigCallback.onSuccess(response);
        }
    }

    private void onShareConfigFailure(BaseActivity2 activity, boolean connectionBeforeRequest,
                                      WeakReference<Context> activityRef,
                                      boolean showErrorMessage,
                                      ShareConfigCallback shareConfigCallback,
                                      APIError error) {
        AnalyticsLogger.logCustomProperty("api_request_failure",
                MParticle.EventType.Other,
                buildConnectivityProperties(activity, connectionBeforeRequest, error));

        // Rethrowing lets the catch order pick the handler. Auth errors go to AuthErrorHandler,
        // and TException messages are shown in a dialog. Any other APIError shows a dialog only
        // when asked to and only while the activity still exists.
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleAuthError((BaseActivity2) activityRef.get(), authError);
        } catch (TException tError) {
            DialogUtils.showMessage((Activity) activityRef.get(), tError.getMessage());
        } catch (APIError apiError) {
            if (showErrorMessage && (activityRef.get() != null)) {
                @StringRes int errorMessageId = R.string.error_server;
                // An empty server message falls back to the generic server error string.
                String errorMessage = TextUtils.isEmpty(error.getMessage()) ?
                        activityRef.get().getString(errorMessageId) : error.getMessage();
                DialogUtils.showMessage((Activity) activityRef.get(), errorMessage);
            }
        }

        // The callback runs after the error has been handled, whichever branch was taken.
        if (shareConfigCallback != null) {
            shareConfigCallback.onFailure(error);
        }
    }

    public void getShareConfigurations(@NonNull BaseActivity2 activity,
                                       @Nullable WhoAmI credentials,
                                       boolean showErrorMessage,
                                       @NonNull ShareConfigCallback callback) {
        ShareConfigurationRepository repository = new ShareConfigurationRepository(activity);
        // Valid cached data answers synchronously without a request; credentials are only needed
        // for a network fetch.
        if (repository.isDataValid()) {
            callback.onSuccess(repository.getSharingResponse());
        } else {
            if (credentials == null) {
                // Missing credentials fail through the callback instead of throwing.
                callback.onFailure(new NullPointerException("credentials object is null"));
                return;
            }
            fetchShareConfigurations(activity, credentials, showErrorMessage, callback);
        }
    }

    public void fetchShareConfigurations(BaseActivity2 activity,
                                         @Nullable WhoAmI credentials,
                                         boolean showErrorMessage,
                                         @Nullable ShareConfigCallback callback) {
        // Measured before sending, so the analytics can show whether the connection was lost
        // during the request.
        boolean connectionBeforeRequest = ConnectivityUtils.isConnected(activity);
        // A weak reference lets the activity be released while the request is pending.
        WeakReference<Context> activityRef = new WeakReference<>(activity);

        CityRepository repository = new CityRepository(activity);

        // Requires a city in CityRepository; if getCity() returns null, this throws before the
        // request is sent.
        ShareConfigurationsRequest getShareConfigurationsRequest = new ShareConfigurationsRequest(
                credentials, repository.getCity().getCityId(), new DisplayInfo(activity).getDisplayParams(),
                response -> {
                    BaseActivity2 current = (BaseActivity2) activityRef.get();
                    if (current != null) {
                        onShareConfigSuccess(current, connectionBeforeRequest, activityRef, callback, response);
                    } else if (callback != null) {
                        callback.onSuccess(response);
                    }
                }, apiError -> {
            BaseActivity2 current = (BaseActivity2) activityRef.get();
            if (current != null) {
                onShareConfigFailure(current, connectionBeforeRequest, activityRef, showErrorMessage, callback, apiError);
            } else if (callback != null) {
                callback.onFailure(apiError);
            }
        });
        getShareConfigurationsRequest.send();
    }
}

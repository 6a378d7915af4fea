/*
 * Loads the login page with JavaScript on and handles back inside the web view. Its client watches
 * every navigation: a URL that starts with the redirect URL extra is intercepted instead of
 * loaded, and its code parameter is sent with the integration name in an
 * ExternalLoginValidateRequest. The response picks the next screen: an existing account is signed
 * in and restarts at HomeActivity on a cleared task, a new account opens SignUpActivity with the
 * external login details, and a response with neither goes to the view model's error handling.
 * Meanwhile the city is updated from the device location once the API client connects.
 */
package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.ViewModelProvider;

import bubble.dan.R;
import via.rider.frontend.request.ExternalLoginValidateRequest;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.util.CityUpdateUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LocationCallbackManager;

/**
 * The login page of an organisation's login service. When the page sends the rider to the redirect URL,
 * the code it carries is checked with the backend: a known rider is logged in, a new one goes to sign-up.
 */
public class WebLoginActivity extends BaseWebViewActivity {

    /** The rider's city is looked up while the page shows, as the login screens do, so that the map has it. */
    @Override
    public void onApiClientConnected(Bundle connectionHint) {
        super.onApiClientConnected(connectionHint);
        LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LatLngListener) latLng ->
                CityUpdateUtils.updateCity(getCityId(), null, getWhoAmI(), getClientDetails(), latLng));
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        // A redirect without a code parameter yields null, which takes the error path in
        // onLoginRedirect.
        return redirectClient(this, url -> onLoginRedirect(url.getQueryParameter("code")));
    }

    /** A client that hands the page's move to the screen's redirect URL (EXTRA_REDIRECT_URL) to the screen. */
    static WebViewClient redirectClient(BaseWebViewActivity screen, Consumer<Uri> onRedirect) {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                screen.updateCurrentUrl(url);
                screen.setProgressVisible(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Read on each navigation; without this extra no URL is intercepted and every page
                // loads normally.
                String redirectUrl = screen.getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
                // A prefix match, so any query after the redirect URL still counts, e.g. a
                // redirect of R matches R?code=abc.
                if (redirectUrl == null || !url.startsWith(redirectUrl)) {
                    return false;
                }
                onRedirect.accept(Uri.parse(url));
                // Returning true keeps the web view from loading the redirect URL itself.
                return true;
            }
        };
    }

    private void onLoginRedirect(String code) {
        if (code == null) {
            // Without a code there is nothing to check; the error dialog closes the screen.
            DialogUtils.showErrorDialog(this, getString(R.string.error_server), (dialog, which) -> finish());
            return;
        }
        setProgressVisible(true);
        String integrationName = getIntent().getStringExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME");
        new ExternalLoginValidateRequest(null, getAndroidDeviceId(), getAppVersion(), integrationName, code,
                this::onLoginValidated, error -> {
                    setProgressVisible(false);
                    // A failed check also closes the screen once its dialog is dismissed.
                    showErrorDialog(error, (dialog, which) -> finish());
                }).send();
    }

    private void onLoginValidated(ExternalLoginValidateResponse response) {
        setProgressVisible(false);
        GoogleSignInViewModel viewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
        if (response.getExistingRiderAccount() != null) {
            viewModel.onExistingUser(this, response.getExistingRiderAccount(), sessionManager, loginEmailRepository);
            viewModel.trackWebLoginSuccess(false, "manual", getIntent().getStringExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME"), getAnalyticsSessionId());
            // NEW_TASK with CLEAR_TASK removes every screen below, so back from the home screen
            // cannot return to this login.
            Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchActivity(intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true));
        } else if (response.getNewRiderAccount() != null) {
            launchActivity(new Intent(this, SignUpActivity.class)
                    .putExtra("external_login_details_extra", response.getNewRiderAccount().getExternalLoginDetails())
                    .putExtra("is_idm_login_extra", true));
        } else {
            // The view model's callback finishes the screen; the return skips the finish below, so
            // the screen stays until the error has been shown.
            viewModel.onError(response.getError(), this, value -> finish());
            return;
        }
        // Reached only in the existing-account and new-account cases, after the next screen has
        // been launched.
        super.finish();
    }

    @Override
    protected boolean canHandleWebViewBack() {
        return true;
    }

    @Override
    protected boolean isJavascriptEnabled() {
        return true;
    }
}

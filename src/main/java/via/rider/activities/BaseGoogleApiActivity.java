package via.rider.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.mparticle.MParticle;

import java.util.Map;

import bubble.dan.R;
import via.rider.account.cache.AccountCache;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.GetCityRequest;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.CityUpdateUtils;
import via.rider.util.LocationCallbackManager;
import via.rider.util.login.LoginUtils;

/**
 * The base of the login screens: the credential saved for the app (Smart Lock), the SSO login button,
 * the current city, and form helpers.
 */
public abstract class BaseGoogleApiActivity extends BaseRiderActivity {
    protected View ssoButton;
    protected final AccountCache accountCache = AccountCacheHolder.getInstance().getAccountCache();
    private boolean credentialRequestDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null && getBackContentDescriptionRes() != 0) {
            toolbar.setNavigationContentDescription(getBackContentDescriptionRes());
        }
        CredentialsClient.getClient(this).request().addOnCompleteListener(this, task -> {
            credentialRequestDone = true;
            onCredentialRetrieved(task.isSuccessful() ? task.getResult() : null);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Map<String, String> params = getScreenAnalyticsParams();
        if (params != null) {
            AnalyticsLogger.logCustomProperty(getScreenName() + "_screen_impression", MParticle.EventType.Navigation, params);
        }
    }

    /** The credential saved for the app, or null when there is none. */
    protected void onCredentialRetrieved(@Nullable Credential credential) {
    }

    /** The saved-credential lookup has answered, so the form may take the keyboard. */
    protected boolean isLoginReady() {
        return credentialRequestDone;
    }

    /** The analytics parameters of the screen's impression; null for none. */
    protected Map<String, String> getScreenAnalyticsParams() {
        return null;
    }

    /** What the back button is announced as; 0 for the default. */
    protected int getBackContentDescriptionRes() {
        return 0;
    }

    /** How riders sign up here ("otp" or "email_password"), which also decides how they log in. */
    protected String getFlowType() {
        return ObjectUtils.resolveOrElse(() -> getRiderConfiguration().getSignUpConfigurations().getSignUpType(), "email_password");
    }

    /** Shows the button that logs in with the organisation's login service. */
    protected void setSsoVisibility(boolean visible) {
        ssoButton = findViewById(R.id.btnSsoLogin);
        ssoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        ssoButton.setOnClickListener(v -> {
            LoginUtils.LoginConfig config = LoginUtils.createLoginConfig();
            LoginUtils.openSsoLogin(this, findViewById(R.id.login_status), config.getOtherIntegration(), config.getIntegrationName(), null);
        });
    }

    protected void setToolbarButtonEnabled(boolean isEnabled) {
        findViewById(R.id.toolbar_button).setEnabled(isEnabled);
    }

    protected String getFieldText(EditText field) {
        return field.getText().toString();
    }

    /** Whether focusing the fields brings up the keyboard. */
    protected void setSoftInputOnFocus(boolean showKeyboard, EditText... fields) {
        for (EditText field : fields) {
            field.setShowSoftInputOnFocus(showKeyboard);
        }
    }

    protected void showSoftKeyboard() {
        KeyboardUtils.showKeyboard(this);
    }

    /**
     * Finds the city at the location (the current one when null) and makes it the rider's city; unless
     * forced, a city already known is kept. The callback (optional) hears whether a city is known, also
     * false when the lookup takes longer than the timeout.
     */
    public void refreshCity(ActionCallback<Boolean> callback, RequestFailureInvestigation failureInvestigation, boolean force,
                            long timeoutMs, LatLng location) {
        if (!force && getCityId() != null) {
            if (callback != null) callback.call(true);
        } else if (location == null) {
            LocationCallbackManager.getInstance().requestLocation((LocationCallbackManager.LatLngListener) latLng -> {
                if (latLng != null) {
                    refreshCity(callback, failureInvestigation, force, timeoutMs, latLng);
                } else if (callback != null) {
                    callback.call(getCityId() != null);
                }
            });
        } else {
            boolean[] answered = {false};
            ActionCallback<Boolean> once = found -> {
                if (!answered[0]) {
                    answered[0] = true;
                    if (callback != null) callback.call(found);
                }
            };
            GetCityRequest request = CityUpdateUtils.updateCity(getCityId(), once, getWhoAmI(), getClientDetails(), location);
            request.setFailureInvestigation(failureInvestigation);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!answered[0]) {
                    request.cancel();
                    once.call(false);
                }
            }, timeoutMs);
        }
    }
}

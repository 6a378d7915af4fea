/*
 * Lets a signed-in rider change their password using a current-password field and a new-password
 * field. Text watchers enable Next only while both fields have text, and focus changes toggle the
 * floating labels and hints. Submitting blocks further clicks, checks connectivity and sends a
 * ChangePasswordRequest with the stored credentials. On success it saves the returned identity and
 * shows a confirmation; on failure it shows a dialog chosen by error type. Each dialog's dismissal
 * makes Next clickable again. A launch flag for the forgot-password flow decides whether leaving
 * goes to the home screen or to the login page.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import bubble.dan.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsLog;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ContactDataInvalid;
import via.rider.frontend.request.ChangePasswordRequest;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DialogUtils;
import via.rider.util.login.LoginUtils;
import via.rider.util.LogoutNavigator;

public class ChangePasswordActivity extends BaseRiderActivity implements View.OnFocusChangeListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ChangePasswordActivity.class);
    private CustomEditText currentPasswordField;
    private CustomEditText newPasswordField;
    private CustomTextView currentPasswordLabel;
    private CustomTextView newPasswordLabel;
    private View nextButton;
    private View progressLayout;
    private List<EditText> passwordFields;

    private void updateHintsAndLabels() {
        // A label shows while its field has text or focus. INVISIBLE rather than GONE keeps the
        // label's space reserved when it is hidden.
        currentPasswordLabel.setVisibility((currentPasswordField.getText().length() > 0 || currentPasswordField.hasFocus() ? View.VISIBLE : View.INVISIBLE));
        newPasswordLabel.setVisibility((newPasswordField.getText().length() > 0 || newPasswordField.hasFocus() ? View.VISIBLE : View.INVISIBLE));

        // The hint is blanked while the field is focused, since the label above then shows the
        // same text.
        currentPasswordField.setHint(currentPasswordField.hasFocus() ? "" : getString(R.string.current_password));
        newPasswordField.setHint(newPasswordField.hasFocus() ? "" : getString(R.string.new_password));
    }

    private void onNextClicked(View v) {
        submitPasswordChange();
    }

    private boolean isStartedFromForgotPassword() {
        return getIntent().getBooleanExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
    }

    /**
     * Re-enables the Next button and handles the forgot-password launch flag before finishing.
     */
    private void onPasswordChangedConfirmed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);

        if (isStartedFromForgotPassword()) {
            // The flag must be cleared before finish(), because finish() reads it. Otherwise the
            // login page would open on top of the freshly launched home screen.
            getIntent().putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so home becomes the only
            // task root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchActivity(intent);
        }

        finish();
    }

    private void onAuthErrorDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    private void onContactDataInvalidDismissed(DialogInterface dialog, int which) {
        // Clearing the text fires the text watchers, so Next is disabled until both fields are
        // filled again.
        currentPasswordField.setText("");
        newPasswordField.setText("");
        currentPasswordField.requestFocus();
        nextButton.setClickable(true);
    }

    private void onApiErrorDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    private void onChangePasswordSuccess(ChangePasswordResponse response) {
        LOGGER.debug("ChangePassword: password changed");
        progressLayout.setVisibility(View.GONE);

        WhoAmI whoamI = response.getNewIdentity();
        // Replaces the stored id and auth token with the new identity's values before the
        // confirmation dialog appears.
        sessionManager.saveCredentials(whoamI.getId(), whoamI.getAuthToken());
        DialogUtils.showMessage(this, response.getMessage(), (dialog, which) -> onPasswordChangedConfirmed(dialog, which));
    }

    private void onChangePasswordFailure(APIError error) {
        LOGGER.debug("ChangePassword: password not changed");

        progressLayout.setVisibility(View.GONE);
        // Rethrowing dispatches on the error's runtime type. The specific AuthError and
        // ContactDataInvalid clauses must stay ahead of the general APIError clause. Any other
        // APIError falls to the generic error dialog.
        try {
            throw error;
        } catch (AuthError e) {
            DialogUtils.showMessage(this, e.getMessage(), (dialog, which) -> onAuthErrorDismissed(dialog, which));
        } catch (ContactDataInvalid e) {
            DialogUtils.showMessage(this, e.getMessage(), (dialog, which) -> onContactDataInvalidDismissed(dialog, which));
        } catch (APIError e) {
            showErrorDialog(e, (dialog, which) -> onApiErrorDismissed(dialog, which));
        }
    }

    private void addTextWatchers() {
        // Each field gets its own watcher, but every watcher checks all fields, so editing either
        // one re-evaluates both. For example, current "abc" and new "" leave Next disabled; typing
        // "x" into the new field enables it.
        for (EditText editText : passwordFields) {
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    for (EditText e : passwordFields) {
                        if (e.length() <= 0) {
                            nextButton.setEnabled(false);
                            return;
                        }
                    }

                    nextButton.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void finish() {
        // Applies whenever the activity finishes with the flag still set, such as leaving by back
        // navigation, so forgot-password users land on the login page.
        if (isStartedFromForgotPassword()) {
            LoginUtils.openLoginPage(this, progressLayout, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.ForgotPassword);
        }

        super.finish();
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.change_password;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPasswordField = findViewById(R.id.etCurrentPassword);
        currentPasswordField.setOnFocusChangeListener(this);

        currentPasswordLabel = findViewById(R.id.tvLabelCurrentPassword);
        newPasswordField = findViewById(R.id.etNewPassword);
        newPasswordField.setOnFocusChangeListener(this);

        newPasswordLabel = findViewById(R.id.tvLabelNewPassword);

        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(v -> onNextClicked(v));

        progressLayout = findViewById(R.id.progress_layout);

        // An unmodifiable list of both fields that the text watchers iterate.
        passwordFields = Collections.unmodifiableList(Arrays.asList(currentPasswordField, newPasswordField));
        addTextWatchers();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateHintsAndLabels();
    }

    public void submitPasswordChange() {
        // This uses the clickable flag, which is separate from the enabled flag the text watchers
        // set. Clickable blocks a second submit while a request or dialog is pending.
        nextButton.setClickable(false);
        KeyboardUtils.hideKeyboard(this, currentPasswordField);

        // With no connection the button is released immediately, since no error dialog's dismissal
        // will do it.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            nextButton.setClickable(true);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            // Progress is shown before the credentials are checked.
            Optional<WhoAmI> whoAmIOptional = sessionManager.getCredentials();
            if (whoAmIOptional.isPresent()) {
                LOGGER.debug("ChangePassword: request change password");
                new ChangePasswordRequest(
                        whoAmIOptional.get(),
                        getCityId(),
                        currentPasswordField.getText().toString(),
                        newPasswordField.getText().toString(),
                        getClientDetails(),
                        response -> onChangePasswordSuccess(response),
                        e -> onChangePasswordFailure(e)
                ).send();
            } else {
                // With no stored credentials, no request is made. A logout is recorded for the
                // password-change path and the rider is logged out.
                AnalyticsTracker.getInstance().trackAnalyticsLog(new LogoutSuccessAnalyticsLog("/account/rider/password/change"));
                LogoutNavigator.logout(this);
            }
        }
    }

}

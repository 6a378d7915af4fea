/*
 * A tap checks the trimmed email and the connection, hides the keyboard, shows the progress layout
 * and sends a ForgotPasswordRequest. On success the backend's message is shown, and once the rider
 * dismisses it, the screen returns RESULT_OK with EXTRA_SMS_SENT taken from the response. On
 * failure the progress layout is hidden and an error dialog is shown.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import bubble.dan.R;
import via.rider.frontend.request.ForgotPasswordRequest;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;

/** Has a temporary password sent to the rider of an email; the result says whether it went by SMS. */
public class ForgotPasswordActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * A boolean result extra, true when the response reports that the password went by SMS.
     */
    public static final String EXTRA_SMS_SENT = "via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT";
    private EditText emailField;
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailField = findViewById(R.id.etEmail);
        progressLayout = findViewById(R.id.progress_layout);
    }

    @Override
    public void onClick(View view) {
        String email = emailField.getText().toString().trim();
        // A blank or whitespace-only entry only sets a field error; nothing is sent.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
        } else if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this);
        } else {
            KeyboardUtils.hideKeyboard(this);
            progressLayout.setVisibility(View.VISIBLE);
            new ForgotPasswordRequest(email, this::onPasswordSent, error -> {
                progressLayout.setVisibility(View.GONE);
                showErrorDialog(error, null);
            }).send();
        }
    }

    private void onPasswordSent(ForgotPasswordResponse response) {
        progressLayout.setVisibility(View.GONE);
        // The result is set and the screen closed from the dialog's button callback, after the
        // rider has read the message.
        DialogUtils.showMessage(this, response.getMessage(), (dialog, which) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SMS_SENT, response.isSmsSent()));
            finish();
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}

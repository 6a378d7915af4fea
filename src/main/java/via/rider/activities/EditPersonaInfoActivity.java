/*
 * Lets the rider change the email of one persona and returns the new email to the caller. onCreate
 * reads the persona and an optional selected card id from the intent, fills the field with the
 * current email and leaves Save disabled. A text watcher enables Save only while the text is
 * non-blank and differs from the original. Save checks connectivity, then sends
 * UpdatePersonaRequest with a rebuilt PersonaInfo. On success the returned personas replace the
 * cached ones and the activity finishes with RESULT_OK and the email extra.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import bubble.dan.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;

public class EditPersonaInfoActivity extends BaseRiderActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(EditPersonaInfoActivity.class);

    private CustomEditText emailField;
    private CustomTextView titleView;
    private View progressLayout;
    private PersonaInfo personaInfo;
    private String originalEmail;
    /**
     * -1 marks that no card id was passed; saveEmail then falls back to the persona's default
     * payment method.
     */
    private long selectedCardId = -1L;

    protected CustomButton saveButton;
    
    /**
     * Turns Save back on when the no-connection dialog is confirmed.
     */
    private void onConnectivityDialogOk(DialogInterface dialogInterface, int i) {
        saveButton.setEnabled(true);
    }

    private void onSaveClicked(View view) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, this::onConnectivityDialogOk);
        } else {
            saveEmail();
        }
    }
    
    /**
     * The result extra carries the field's text as it is when the update succeeds.
     */
    private void onUpdateSuccess(UpdatePersonaResponse updatePersonaResponse) {
        ViaRiderApplication.getInstance().getAccountRepository().updatePersonas(updatePersonaResponse.getPersonas());
        progressLayout.setVisibility(View.GONE);
        Intent i = new Intent();
        i.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL", emailField.getText().toString());
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Rethrowing dispatches on the error's runtime type: an AuthError goes to AuthErrorHandler,
     * any other APIError to handleApiError.
     */
    private void onUpdateError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        try {
            throw error;
        } catch (AuthError err) {

            AuthErrorHandler.handleAuthError(this, err);
        } catch (APIError err) {
            handleApiError(error, null);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO")) {
            personaInfo = (PersonaInfo) getIntent().getSerializableExtra(
                    "via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO");
        }
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID")) {
            selectedCardId = getIntent().getLongExtra(
                    "via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", -1);
        }
        emailField = (CustomEditText) findViewById(R.id.etEmail);
        // The watcher is attached before the field is filled below, so filling it runs the watcher
        // once.
        emailField.addTextChangedListener(emailWatcher);
        progressLayout = findViewById(R.id.progress_layout);

        saveButton = findViewById(R.id.btnAction);

        titleView = (CustomTextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.profile_edit_email));

        if (saveButton != null) {
            saveButton.setOnClickListener(this::onSaveClicked);
        }
        // Without a persona extra the field stays empty and saveEmail does nothing.
        if (personaInfo != null) {
            // originalEmail is set before setText so the watcher, already attached, compares the
            // new text against it and keeps Save off.
            originalEmail = personaInfo.getEmail();
            emailField.setText(originalEmail);
            saveButton.setEnabled(false);

            findViewById(R.id.email).setVisibility(View.VISIBLE);
            
            // Places the cursor after the loaded email.
            emailField.setSelection(emailField.getText().length());
        }
    }

    public void saveEmail() {
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);
            // Example: with no card extra selectedCardId stays -1, so the persona's default
            // payment method id is used; with an extra of 42, card 42 is sent.
            long cardId =
                    selectedCardId == -1 ? ProfileUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId())
                            : selectedCardId;
            // This local copy hides the field. Only the email and card id come from this screen;
            // persona id, type, autorenew and autorefill are copied from the loaded persona.
            PersonaInfo personaInfo =
                    new PersonaInfo(this.personaInfo.getPersonaId(), emailField.getText().toString(),
                            cardId , this.personaInfo.getPersonaType(),
                            this.personaInfo.isAutorenew(), this.personaInfo.isAutorefill());

            new UpdatePersonaRequest(getWhoAmI(), getCityId(), getClientDetails(), personaInfo, null, this::onUpdateSuccess
            , this::onUpdateError).send();
        }
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_edit_account;
    }

    private SimpleTextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            boolean shouldEnable = emailField.getText().toString().trim().length() > 0
                    && !emailField.getText().toString().equals(originalEmail);
            saveButton.setEnabled(shouldEnable);
        }
    };
}

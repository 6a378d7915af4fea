package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mparticle.MParticle;

import java.util.HashMap;

import bubble.dan.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.dialog.RemoveProfileDialog;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPersona;
import via.rider.frontend.request.DeletePersonaRequest;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardUtils2;
import via.rider.util.ProfileUtils;

public class EditProfileActivity extends BasePaymentMethodsActivity {

    private ImageView profileLogo;
    private CustomTextView profileNameView;
    private CustomTextView emailView;
    private CustomTextView paymentDescriptionView;

    private View removeButton;
    private View removeButtonFake;
    /**
     * Confirmation dialog built in onCreate; its confirm action runs deleteProfile.
     */
    private RemoveProfileDialog removeDialog;

    /**
     * Stores the personas returned after deletion, logs the success with profile_type set to
     * Business, hides the progress and finishes with RESULT_OK.
     */
    private void onDeleteSuccess(DeletePersonaResponse deletePersonaResponse) {
        ViaRiderApplication.getInstance().getAccountRepository().updatePersonas(deletePersonaResponse.getPersonas());

        AnalyticsLogger.logCustomProperty("delete_profile_success", MParticle.EventType.Other,
                new HashMap<String, String>() {{
            put("profile_type", "Business");
        }});
        
        progressLayout.setVisibility(View.GONE);
        setResult(RESULT_OK);
        finish();
    }

    private void onDeleteError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        AnalyticsLogger.logCustomProperty("delete_profile_failure", MParticle.EventType.Other,
                new HashMap<String, String>() {{
            put("profile_type", "Business");
            // The logged message prefers the frontend error, then the error's message, then the
            // literal "null". For example, no frontend error and message "timeout" logs "timeout".
            if (error != null) {
                put("error_message", TextUtils.isEmpty(error.getFrontendError())
                        ? (TextUtils.isEmpty(error.getMessage())
                            ? "null" : error.getMessage()) : error.getFrontendError());
            }
        }});
        // Rethrowing picks a handler by runtime type: AuthError goes to AuthErrorHandler;
        // InvalidPersona gets a dialog with its message, or the server error text when that is
        // empty; any other APIError goes to handleApiError.
        try {
            throw error;
        } catch (AuthError err) {
            AuthErrorHandler.handleAuthError(this, err);
        } catch (InvalidPersona err) {
            DialogUtils.showDialog(this, null, TextUtils.isEmpty(error.getMessage())
                ? getString(R.string.error_server): error.getMessage(), getString(R.string.got_it));
        } catch (APIError err) {
            handleApiError(error, null);
        }
    }

    private void showDisabledRemoveButton() {
        findViewById(R.id.btnRemoveProfileFake).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRemoveProfile).setVisibility(View.INVISIBLE);
    }

    private void onRemoveConfirmed() {
        deleteProfile();
    }

    private boolean onRemoveStateChanged(boolean isOpen, int keyboardHeight) {
        if (profilesFlow != null && profilesFlow.getPersonalType() != PersonaType.PERSONAL && ProfileUtils.isProfileRemovalAllowed()) {
            if (isOpen) {
                findViewById(R.id.btnRemoveProfileFake).setVisibility(View.GONE);
                findViewById(R.id.btnRemoveProfile).setVisibility(View.VISIBLE);
            } else {
                ActivityUtil.scheduleOnMainThread(this::showDisabledRemoveButton, 100L);
            }
        }
        
        return false;
    }

    /**
     * Passes the currently selected card id so that the email update sends that card instead of
     * the persona's default.
     */
    private void openEditPersonaInfo(View view) {
        Intent i = new Intent(this, EditPersonaInfoActivity.class);
        i.putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", personaInfo);
        i.putExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", defaultCardId);
        launchActivityForResult(i, 26);
    }

    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlowType() {
        return profilesFlow;
    }

    @Override
    public boolean isDefaultSelectionEnabled() {
        return true;
    }

    /**
     * No request is sent when personaInfo is null; progress is hidden by both delete callbacks.
     */
    public void deleteProfile() {
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);
            new DeletePersonaRequest(getWhoAmI(), getCityId(), getClientDetails(),
                    personaInfo.getPersonaId(),
                    this::onDeleteSuccess, this::onDeleteError).send();
        }
    }

    /**
     * Keeps the rider's pick so openEditPersonaInfo can forward it.
     */
    @Override
    public void onDefaultCardSelected(long defaultCardId) {
        this.defaultCardId = defaultCardId;
    }
    
    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.profile_edit_layout;
    }

    @Override
    public void refreshCardsView() {

    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for code 26 with RESULT_OK and an email extra.
        if (requestCode == 26) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL")) {
                    emailView.setText(data.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"));
                    // The persona is re-read by id from ProfileUtils so later edits start from the
                    // updated data.
                    if (personaInfo != null) {
                        personaInfo = ProfileUtils.getPersonaById(personaInfo.getPersonaId());
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);

        profileLogo = (ImageView) findViewById(R.id.ivProfileLogo);
        profileNameView = (CustomTextView) findViewById(R.id.tvProfileName);
        emailView = (CustomTextView) findViewById(R.id.tvEmail);
        paymentDescriptionView = (CustomTextView) findViewById(R.id.tvPaymentMethodsDescription);
        paymentDescriptionView.setText(getString(R.string.edit_cards_select_card));
        removeButton = findViewById(R.id.btnRemoveProfile);
        removeButtonFake = findViewById(R.id.btnRemoveProfileFake);
        
        recyclerView.setNestedScrollingEnabled(false);

        if (profilesFlow != null) {
            profileLogo.setImageResource(profilesFlow.getPersonalType().getPrimaryStatesIconId());
            profileNameView.setText(profilesFlow.getPersonalType().getTextId());
            ProfileUtils.styleProfileName(profileNameView);

            if (profilesFlow.getPersonalType() != PersonaType.PERSONAL
                    && ProfileUtils.isProfileRemovalAllowed()) {
                removeButtonFake.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.INVISIBLE);
            } else {
                removeButtonFake.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
            }
        }
        
        if (personaInfo != null) {
            emailView.setText(personaInfo.getEmail());
        }

        // Not cancelable, so it closes only through its own buttons.
        removeDialog = new RemoveProfileDialog(this, this::onRemoveConfirmed);
        removeDialog.setCancelable(false);

        // Keyboard changes drive the remove button swap in onRemoveStateChanged.
        KeyboardUtils2.addKeyboardListener(this, this::onRemoveStateChanged);

        findViewById(R.id.llEmail).setOnClickListener(this::openEditPersonaInfo);
    }
    
    /**
     * Logs the tap, then shows the dialog only if the activity is not finishing and the dialog is
     * not already showing, so repeated taps never stack dialogs.
     */
    public void removeProfile(View v) {
        AnalyticsLogger.logCustomProperty("delete_profile_click", MParticle.EventType.Other,
                new HashMap<String, String>() {{
            put("profile_type", "Business");
        }});
        if (!isFinishing() && removeDialog != null && !removeDialog.isShowing()) {
            removeDialog.show();
        }
    }
}

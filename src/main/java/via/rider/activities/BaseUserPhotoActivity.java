package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsClient;

import bubble.dan.R;
import via.rider.util.DialogUtils;

/**
 * The base of the screens with the rider's photo (sign-up, profile): the photo picked from the device,
 * the sign-in hint that fills a form from the device's accounts, and fields the rider may not edit.
 */
public abstract class BaseUserPhotoActivity extends BaseGoogleApiActivity {
    private static final int REQUEST_PICK_PHOTO = 31;
    private static final String STATE_PHOTO = "user_photo";
    protected ImageView userPhotoView;
    protected Uri userPhoto;
    private boolean credentialHintRequested;

    protected final View.OnClickListener photoClickListener = v -> startEditPhoto();

    protected void initPhotoViews(Bundle savedInstanceState) {
        userPhotoView = findViewById(R.id.ivUserPhoto);
        userPhotoView.setOnClickListener(photoClickListener);
        if (savedInstanceState != null) {
            userPhoto = savedInstanceState.getParcelable(STATE_PHOTO);
        }
        showPhoto();
    }

    /** Shows the photo view (pin mode) or the default logo. */
    protected void updatePhotoVisibility(boolean isPinMode) {
    }

    private void showPhoto() {
        if (userPhoto != null) {
            userPhotoView.setImageURI(userPhoto);
        }
        updatePhotoVisibility(userPhoto != null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_PHOTO, userPhoto);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            userPhoto = data.getData();
            showPhoto();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The hint is asked for once per screen. */
    protected boolean shouldRequestCredentialHint() {
        return !credentialHintRequested;
    }

    /** Asks the device which of its accounts fills the form; the answer (null for none) goes to onCredentialReceived. */
    protected void requestCredentialHint() {
        credentialHintRequested = true;
        CredentialsClient.getClient(this).getHint().addOnCompleteListener(this, task ->
                onCredentialReceived(task.isSuccessful() ? task.getResult() : null));
    }

    protected void onCredentialReceived(@Nullable Credential credential) {
    }

    /** Touching the view asks for the sign-in hint (once). */
    protected void setupCredentialHintTrigger(View trigger) {
        trigger.setOnClickListener(v -> {
            if (shouldRequestCredentialHint()) requestCredentialHint();
        });
    }

    protected void focusFieldDelayed(EditText field, long delayMs) {
        field.postDelayed(() -> {
            field.requestFocus();
            showSoftKeyboard();
        }, delayMs);
    }

    /** The field can't be edited; touching it tells why. */
    protected void disableField(View field, String explanation) {
        field.setFocusable(false);
        field.setOnClickListener(v -> DialogUtils.showMessage(this, explanation));
    }

    /** Lets the rider pick a photo from the device. */
    protected void startEditPhoto() {
        launchActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
    }

    /** How the rider's name is shown ("{first} {last}"). */
    protected String getNameDisplayFormat() {
        return getString(R.string.name_display_format);
    }
}

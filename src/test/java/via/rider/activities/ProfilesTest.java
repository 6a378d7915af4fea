/*
 * Robolectric tests of editing and removing a rider's business profile. business adds a
 * SELF_BUSINESS persona paid by the rider's first payment method and refreshes the app's account,
 * so ProfileUtils can find the persona before a screen is built. Each change is then checked both
 * in the backend account and through ProfileUtils. The remove button is driven through Device's
 * tap and keyboard helpers.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.support.SupportScreens.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.Riders;
import bubble.dan.R;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;
import via.rider.util.ProfileUtils;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    @Rule
    public BackendRule server = new BackendRule();

    private Accounts.Persona business(Riders.Rider rider) {
        Accounts.Persona persona = server.backend.accounts.addPersona(rider, "SELF_BUSINESS", "kim@work.example",
                server.backend.payments.methods(rider).get(0).id);
        // The refresh must follow addPersona so that ProfileUtils.getPersonaById can return the
        // new persona.
        AccountScreens.fetchAccount();
        return persona;
    }

    @Test
    public void aBusinessProfilesEmailIsSavedAndReturned() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Kim");
        Accounts.Persona persona = business(rider);
        Intent intent = new Intent().putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", ProfileUtils.getPersonaById(persona.id));
        EditPersonaInfoActivity screen = Robolectric.buildActivity(EditPersonaInfoActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etEmail)).setText("kim@office.example");
        screen.findViewById(R.id.btnAction).performClick();
        BackendRule.waitFor(screen::isFinishing);
        // The backend's own persona object is read, so its email shows the saved change.
        assertEquals("kim@office.example", persona.email);
        assertEquals("kim@office.example", ProfileUtils.getPersonaById(persona.id).getEmail());
        assertEquals("kim@office.example", shadowOf(screen).getResultIntent().getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"));
    }

    @Test
    public void aBusinessProfileIsRemovedAfterTheRiderConfirms() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Ann");
        business(rider);
        ProfileActivity account = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(account, "Business");
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class, Device.started(account, EditProfileActivity.class)).setup().get();
        // The screen loads first, and its controls are checked only after the progress view stops
        // being visible.
        BackendRule.waitFor(() -> screen.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        View remove = screen.findViewById(R.id.btnRemoveProfile);
        // The remove button stays invisible until the keyboard is shown for a focused, editable
        // field; the next lines tap the email field and raise the keyboard.
        assertEquals(View.INVISIBLE, remove.getVisibility());
        View email = screen.findViewById(R.id.tvEmail);
        Device.tap(screen, email);
        assertTrue(email.onCheckIsTextEditor() && email.isFocused());
        Device.keyboard(screen, true);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        AccountScreens.confirm();
        // The keyboard is lowered after the confirm and before the test waits for the finish.
        Device.keyboard(screen, false);
        BackendRule.waitFor(screen::isFinishing);
        // Only the personal profile remains, both in the backend and in ProfileUtils.
        assertEquals(1, server.backend.accounts.of(rider).personas.size());
        assertEquals(1, ProfileUtils.getProfilesCount());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutAProfileFlowTheKeyboardLeavesTheRemoveButtonsAsTheyAre() {
        AccountScreens.signInWithCard(server.backend, "Joe");
        // The screen is built with no intent, so no profile flow is set; raising the keyboard must
        // leave btnRemoveProfileFake visible.
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        Device.keyboard(screen, true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRemoveProfileFake).getVisibility());
    }
}

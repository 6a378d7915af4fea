package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import via.rider.util.ProfileUtils;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    @Rule
    public BackendRule server = new BackendRule();

    private Accounts.Persona business(Riders.Rider rider) {
        Accounts.Persona persona = server.backend.accounts.addPersona(rider, "SELF_BUSINESS", "kim@work.example",
                server.backend.payments.methods(rider).get(0).id);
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
        assertEquals("kim@office.example", persona.email);
        assertEquals("kim@office.example", ProfileUtils.getPersonaById(persona.id).getEmail());
        assertEquals("kim@office.example", shadowOf(screen).getResultIntent().getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"));
    }

    @Test
    public void aBusinessProfileIsRemovedAfterTheRiderConfirms() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Ann");
        Accounts.Persona persona = business(rider);
        Intent intent = new Intent().putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA",
                ProfileUtils.ProfilesFlow.EDIT_BUSINESS_PROFILE.ordinal())
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", ProfileUtils.getPersonaById(persona.id));
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        BackendRule.waitFor(() -> screen.findViewById(R.id.progress_layout).getVisibility() != android.view.View.VISIBLE);
        screen.findViewById(R.id.btnRemoveProfile).performClick();
        AccountScreens.confirm();
        BackendRule.waitFor(screen::isFinishing);
        assertEquals(1, server.backend.accounts.of(rider).personas.size());
        assertEquals(1, ProfileUtils.getProfilesCount());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}

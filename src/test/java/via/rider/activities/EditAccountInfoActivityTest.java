/*
 * Tests the account-info editor in its name, email and phone modes. Each test signs a rider in,
 * opens the editor with a freshly fetched profile and an edit type, types into one field and
 * presses the action button. Outcomes are read from the backend's rider record, the activity
 * result, the dialog on top, or the verification screen the editor starts.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Riders;
import bubble.dan.R;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class EditAccountInfoActivityTest {
    /**
     * Every extra key is this prefix followed by a constant name; the editor reads them under
     * exactly these strings.
     */
    private static final String PREFIX = "via.rider.activities.EditAccountActivity.";

    @Rule
    public BackendRule server = new BackendRule();

    private EditAccountInfoActivity open(EditAccountInfoActivity.EditFieldsType type) {
        // The profile comes from a fresh account fetch, so a rider must be signed in before open
        // is called.
        RiderProfile profile = AccountScreens.fetchAccount().getRiderAccount().getRiderProfile();
        Intent intent = new Intent().putExtra(PREFIX + "EXTRA_RIDER_PROFILE", profile).putExtra(PREFIX + "EXTRA_EDIT_TYPE", type);
        return Robolectric.buildActivity(EditAccountInfoActivity.class, intent).setup().get();
    }

    /**
     * Sets the field and presses the action button in one step; validation and saving happen
     * inside the activity.
     */
    private static void save(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.btnAction).performClick();
    }

    @Test
    public void aNewNameIsSavedAndItsMessageReturned() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Kim");
        EditAccountInfoActivity screen = open(EditAccountInfoActivity.EditFieldsType.NAME);
        save(screen, R.id.first_name, "Kimberly");
        // Saving is asynchronous; the screen finishes once the backend has accepted the change.
        BackendRule.waitFor(screen::isFinishing);
        // The backend updates its rider object in place, so the field shows the stored value.
        assertEquals("Kimberly", rider.firstName);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Your profile was updated.", shadowOf(screen).getResultIntent().getStringExtra(PREFIX + "EXTRA_MESSAGE"));
    }

    @Test
    public void aSuspiciousEmailIsSavedOnceTheRiderConfirmsIt() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Ann");
        EditAccountInfoActivity screen = open(EditAccountInfoActivity.EditFieldsType.EMAIL);
        // The app asks for confirmation before saving this address; confirm presses the dialog's
        // positive button.
        save(screen, R.id.etEmail, "ann@gmial.com");
        AccountScreens.confirm();
        BackendRule.waitFor(screen::isFinishing);
        assertEquals("ann@gmial.com", rider.email);
    }

    @Test
    public void anEmailWithoutAnAtSignIsRefused() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Ray");
        String email = rider.email;
        // Without an at sign the address is refused with a dialog, and the stored email stays
        // unchanged.
        save(open(EditAccountInfoActivity.EditFieldsType.EMAIL), R.id.etEmail, "ray.example.com");
        assertEquals("Please enter a valid email address.", AccountScreens.dialogText());
        assertEquals(email, rider.email);
    }

    @Test
    public void aNewPhoneNumberIsVerifiedBySmsFirst() {
        AccountScreens.signInWithCard(server.backend, "Lee");
        EditAccountInfoActivity screen = open(EditAccountInfoActivity.EditFieldsType.PHONE);
        // Ten digits are typed; they become +12125550123, which is also the key under which the
        // backend's outbox holds the code.
        save(screen, R.id.cell_phone, "2125550123");
        BackendRule.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent verification = shadowOf(screen).getNextStartedActivity();
        assertEquals(EnterVerificationCodeActivity.class.getName(), verification.getComponent().getClassName());
        assertNotNull(server.backend.riders.outbox.get("+12125550123"));
        RiderProfile updated = (RiderProfile) verification.getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO");
        // The new number is not saved yet; it travels to the verification screen inside the
        // updated profile extra.
        assertEquals("+12125550123", updated.getContact().getPhoneDetails().getE164Format());
    }
}

package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import bubble.dan.R;
import via.rider.infra.frontend.error.APIError;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void confirmationCallsTheListenerOfThePressedButtonAndCloses() {
        List<String> pressed = new ArrayList<>();
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            DialogUtils.showConfirmationDialog(activity, "Remove card?", "Yes", (d, w) -> pressed.add("yes"),
                    "No", (d, w) -> pressed.add("no"), false);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("yes", "no"), pressed);
    }

    @Test
    public void apiErrorShowsTheBackendTextForTheRiderElseTheServerError() {
        DialogUtils.showApiErrorDialog(activity, new APIError("HTTP 402", "Your card was declined", null), null);
        assertEquals("Your card was declined", messageOf(ShadowDialog.getLatestDialog()));

        DialogUtils.showApiErrorDialog(activity, new APIError("HTTP 500"), null);
        assertEquals(activity.getString(R.string.error_server), messageOf(ShadowDialog.getLatestDialog()));
    }

    private static String messageOf(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

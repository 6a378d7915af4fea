package via.rider.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import backend.RiderBackend;
import backend.Riders;
import via.rider.ViaRiderApplication;
import via.rider.activities.support.SupportScreens;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.managers.SessionManager;
import via.rider.testing.BackendRule;

/** What the account and payment screen tests share: a signed-in rider whose account the app has fetched, and dialogs. */
final class AccountScreens {
    /** A rider with a card ("4242") as the default of the personal profile; the app holds the account, as after the map's start. */
    static Riders.Rider signInWithCard(RiderBackend backend, String firstName) {
        Riders.Rider rider = SupportScreens.signIn(backend, firstName);
        backend.payments.add(rider, "CREDIT_CARD", "BRAINTREE", "4242");
        fetchAccount();
        return rider;
    }

    static GetAccountResponse fetchAccount() {
        AtomicReference<GetAccountResponse> account = new AtomicReference<>();
        ViaRiderApplication app = ViaRiderApplication.getInstance();
        new GetAccountRequest(SessionManager.getInstance().getCredentials().get(), null, null, false, account::set, null).send();
        BackendRule.waitFor(() -> account.get() != null);
        app.getAccountRepository().setAccountResponse(account.get());
        app.getPaymentStateRepository().updateFromAccount(account.get());
        return account.get();
    }

    /** Presses the button of the dialog on top, once it shows. */
    static void press(int button) {
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The text of the dialog on top, once one shows. */
    static String dialogText() {
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

package via.rider.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import backend.RiderBackend;
import backend.Riders;
import via.rider.ViaRiderApplication;
import via.rider.account.cache.AccountCache;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.activities.support.SupportScreens;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.testing.BackendRule;
import via.rider.util.AppDataUtils;

/** What the account and payment screen tests share: a signed-in rider whose account the app has fetched, and dialogs. */
final class AccountScreens {
    /** A rider with a card ("4242") as the default of the personal profile; the app has loaded the account, as after a login. */
    static Riders.Rider signInWithCard(RiderBackend backend, String firstName) {
        Riders.Rider rider = SupportScreens.signIn(backend, firstName);
        backend.payments.add(rider, "CREDIT_CARD", "BRAINTREE", "4242");
        fetchAccount();
        return rider;
    }

    /** The rider's account, loaded as the app loads it after a login (into the account cache and the payment state). */
    static GetAccountResponse fetchAccount() {
        AccountCache cache = AccountCacheHolder.getInstance().getAccountCache();
        cache.drop();
        AppDataUtils.fetchRiderData(ViaRiderApplication.getInstance());
        BackendRule.waitFor(() -> cache.getValue() != null);
        return cache.getValue();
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

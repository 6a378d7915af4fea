/*
 * Checks how AddEditPaymentViewModel handles a failed card save, with a real AddCreditCardRequest
 * sent to the backend replacement. The request's success and error callbacks are routed to
 * onCreditCardSaved and onPaymentError, with a separate View standing in for the loading
 * indicator. The test sees two outcomes. A failing save hides that view and leaves an error dialog
 * over the running screen. A save made with stale credentials hides the view, finishes the screen
 * and clears the stored credentials.
 */
package via.rider.model.viewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import via.rider.activities.BaseActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.managers.SessionManager;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class AddEditPaymentViewModelTest {
    /**
     * An empty concrete subclass, so that Robolectric can build an activity for the view model to
     * use.
     */
    public static class CardScreen extends BaseActivity {
    }

    @Rule
    public BackendRule server = new BackendRule();

    private CardScreen screen;
    private View loading;
    private AddEditPaymentViewModel viewModel;

    @Before
    public void signIn() {
        server.backend.riders.create("kim@example.com", "secret1", "Kim", "Ray", null);
        BackendRule.signIn("kim@example.com", "secret1");
        screen = Robolectric.buildActivity(CardScreen.class).setup().get();
        loading = new View(screen);
        // Scoping the view model to the activity gives the same instance the screen would get.
        viewModel = new ViewModelProvider(screen).get(AddEditPaymentViewModel.class);
    }

    /**
     * Sends the card with the given nonce and routes the result to the view model the way the
     * add-card screen does. The loading view is passed only on the error path, because only
     * onPaymentError is checked for hiding it.
     */
    private void saveCard(String nonce) {
        new AddCreditCardRequest(screen.getWhoAmI(), screen.getCityId(), screen.getClientDetails(),
                new PaymentMethodForInit(PaymentMethodType.CREDIT_CARD, nonce), null,
                response -> viewModel.onCreditCardSaved(screen, response, false, null, "add_card", true, AccessFromScreenEnum.Billing),
                error -> viewModel.onPaymentError(screen, error, new PaymentMethodForInit(PaymentMethodType.CREDIT_CARD, nonce), null,
                        loading, "add_card", AccessFromScreenEnum.Billing)).send();
    }

    @Test
    public void errorHidesTheLoadingViewAndShowsItOrEndsTheSession() {
        // This first save takes the error path: the screen stays open, a dialog is showing and the
        // loading view is hidden.
        saveCard("");
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());

        // Replacing the saved credentials with a stale value makes the next save fail on the
        // session instead of the card. That ends the session: the screen finishes and the
        // credentials are gone.
        SessionManager.getInstance().saveCredentials(screen.getWhoAmI().getId(), "stale");
        // Shown again so that the GONE checked afterwards proves this second error hid it.
        loading.setVisibility(View.VISIBLE);
        saveCard("tokencc_approved");
        BackendRule.waitFor(screen::isFinishing);
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(SessionManager.getInstance().getCredentials().isPresent());
    }
}

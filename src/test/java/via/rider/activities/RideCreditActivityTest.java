/*
 * Robolectric tests of buying ride credit and turning on auto-refill, checked against the
 * in-process backend's account balance and auto-refill flag. open waits for the $22.00 for $20.00
 * offer, so each test acts only after the offers are shown. BraintreeFragment.approvedNonce is set
 * before a payment step that should be approved. The decline test, and the first auto-refill
 * attempt, run without setting it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.support.SupportScreens.click;
import static via.rider.activities.support.SupportScreens.waitForText;

import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Riders;
import bubble.dan.R;
import via.rider.components.CheckableImageView;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class RideCreditActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private RideCreditActivity open() {
        RideCreditActivity screen = Robolectric.buildActivity(RideCreditActivity.class).setup().get();
        waitForText(screen, "$22.00 for $20.00");
        return screen;
    }

    @Test
    public void creditIsBoughtThroughThePaymentFlowAndTheBalanceShown() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Kim");
        RideCreditActivity screen = open();
        // A new rider starts with a zero balance.
        assertEquals("$0.00", ((TextView) screen.findViewById(R.id.ride_credit_balance)).getText().toString());
        BraintreeFragment.approvedNonce = "fake-3ds-nonce";
        click(screen, "$22.00 for $20.00");
        assertEquals("Buy $22.00 of ride credit for $20.00?", AccountScreens.dialogText());
        AccountScreens.confirm();
        assertEquals("You bought $22.00 of ride credit.", AccountScreens.dialogText());
        AccountScreens.confirm();
        // The balance is kept in cents, so the $22.00 package is 2200.
        assertEquals(2200, server.backend.accounts.of(rider).balanceCents);
        assertEquals("$22.00", ((TextView) screen.findViewById(R.id.ride_credit_balance)).getText().toString());
    }

    @Test
    public void aPurchaseThePaymentFlowDeclinesBuysNoCredit() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Lou");
        RideCreditActivity screen = open();
        click(screen, "$22.00 for $20.00");
        AccountScreens.confirm();
        assertEquals("The payment could not be completed. Please try another payment method.", AccountScreens.dialogText());
        // The declined payment leaves the balance at zero.
        assertEquals(0, server.backend.accounts.of(rider).balanceCents);
    }

    @Test
    public void autoRefillIsTurnedOnOnlyOnceThePaymentIsApproved() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Ann");
        RideCreditActivity screen = open();
        CheckableImageView autoRefill = screen.findViewById(R.id.billing_auto_refill);
        autoRefill.performClick();
        assertEquals("Your default payment method will be charged when your balance runs out.", AccountScreens.dialogText());
        // Without an approved payment the switch fails: an error dialog appears, the backend flag
        // stays off and the checkbox stays unchecked.
        AccountScreens.confirm();
        assertEquals("Something went wrong. Please try again.", AccountScreens.dialogText());
        assertFalse(server.backend.accounts.of(rider).autoRefill);
        assertFalse(autoRefill.isChecked());

        BraintreeFragment.approvedNonce = "fake-3ds-nonce";
        // The nonce is set first, then the error dialog is dismissed and the switch is tried
        // again, and this time it succeeds.
        AccountScreens.confirm();
        autoRefill.performClick();
        AccountScreens.confirm();
        assertEquals("Auto-refill is on.", AccountScreens.dialogText());
        assertTrue(server.backend.accounts.of(rider).autoRefill);
        assertTrue(autoRefill.isChecked());
    }
}

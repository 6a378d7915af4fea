/*
 * Checks the ride history list and the details screen it opens, using rides added to the test
 * backend. The first test proves only the signed-in rider's ride is listed and that its fare
 * splits into card and credit lines. The second covers a refunded ride and a wallet charge. A ride
 * is opened by clicking its amount in the list and building the details screen from the intent the
 * list started.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Riders;
import backend.Support;
import bubble.dan.R;
import via.rider.testing.BackendRule;

import static via.rider.activities.support.SupportScreens.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void theHistoryListsTheRidersRidesAndOpensARidesPaymentBreakdown() {
        Riders.Rider rider = signIn(server.backend, "Ann");
        // A ride of another rider is added, so the item count of 1 below shows the list keeps only
        // the signed-in rider's rides.
        Riders.Rider other = server.backend.riders.create("bo@example.com", "secret1", "Bo", "Kim", null);
        server.backend.support.addRide(other, 1_700_000_000_000L, "9 Elm St, Springfield, IL, 62701, USA", "Airport, Springfield, IL, USA", 900);
        Support.PastRide ride = server.backend.support.addRide(rider, 1_700_000_000_000L,
                "1 Main St, Springfield, IL, 62701, USA", "5 Oak Ave, Springfield, IL, 62702, USA", 1250);
        // With a 1250 cent fare and 250 cents of credit, the card line is 1250 - 250 = 1000, shown
        // as -$10.00, the credit line -$2.50 and the total -$12.50.
        ride.creditCents = 250;
        ride.passengers = 2;
        ride.driverName = "Dana";

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The list loads asynchronously, so the test waits for the ride's origin text before
        // counting rows.
        waitForText(history, "1 Main St");
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) history.findViewById(R.id.rvHistory)).getAdapter().getItemCount());
        click(history, "-$12.50");

        Intent opened = shadowOf(history).getNextStartedActivity();
        HistoryDetailsActivity details = Robolectric.buildActivity(HistoryDetailsActivity.class, opened).setup().get();
        assertEquals("2 passengers", text(details, R.id.tvHistoryDetailsPassengersAmount));
        // The stored address has a postal code and country; the details screen shows only street,
        // city and state.
        assertEquals("1 Main St, Springfield, IL", text(details, R.id.tvHistoryDetailsOrigin));
        assertEquals("5 Oak Ave, Springfield, IL", text(details, R.id.tvHistoryDetailsDestination));
        assertEquals("Your driver: Dana", text(details, R.id.tvHistoryDetailsDriverName));
        // No card digits are set on this ride, so 4242 comes from what addRide stores.
        assertEquals("Charged to card ending in 4242", text(details, R.id.history_cc_negative_info_tv));
        assertEquals("-$10.00", text(details, R.id.history_cc_negative_value_tv));
        assertEquals("-$2.50", text(details, R.id.history_ride_credit_negative_value_tv));
        assertEquals("-$12.50", text(details, R.id.tvHistoryDetailsTotalValue));
        assertNotNull(findText(details.getWindow().getDecorView(), "Ride details"));
    }

    @Test
    public void aRefundShowsInTheRefundRowAndAWalletChargeKeepsItsAmount() {
        Riders.Rider rider = signIn(server.backend, "Ann");
        // The refund equals the full fare; openEntry finds this ride by the text $12.50 and the
        // wallet ride by -$9.00.
        Support.PastRide refunded = server.backend.support.addRide(rider, 1_700_000_000_000L, "1 Main St", "5 Oak Ave", 1250);
        refunded.refundedCents = 1250;
        Support.PastRide wallet = server.backend.support.addRide(rider, 1_600_000_000_000L, "2 Pine Rd", "8 Elm St", 900);
        wallet.paymentMethod = "WALLET";
        // A wallet ride with no card digits is described as a wallet charge rather than a card
        // one.
        wallet.cardDigits = null;

        HistoryDetailsActivity refund = openEntry("$12.50");
        assertEquals("Refunded to card ending in 4242", text(refund, R.id.history_cc_positive_info_tv));
        assertEquals("$12.50", text(refund, R.id.history_cc_positive_value_tv));
        assertEquals("Total after the ride", text(refund, R.id.tvHistoryDetailsTotal));
        HistoryDetailsActivity charge = openEntry("-$9.00");
        assertEquals("Charged to your wallet", text(charge, R.id.history_cc_negative_info_tv));
        assertEquals("-$9.00", text(charge, R.id.history_cc_negative_value_tv));
    }

    /**
     * Builds a fresh history screen for each call, clicks the entry with the given amount text and
     * starts the details screen from the intent that click started.
     */
    private HistoryDetailsActivity openEntry(String amount) {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        click(history, amount);
        return Robolectric.buildActivity(HistoryDetailsActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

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
        Riders.Rider other = server.backend.riders.create("bo@example.com", "secret1", "Bo", "Kim", null);
        server.backend.support.addRide(other, 1_700_000_000_000L, "9 Elm St, Springfield, IL, 62701, USA", "Airport, Springfield, IL, USA", 900);
        Support.PastRide ride = server.backend.support.addRide(rider, 1_700_000_000_000L,
                "1 Main St, Springfield, IL, 62701, USA", "5 Oak Ave, Springfield, IL, 62702, USA", 1250);
        ride.creditCents = 250;
        ride.passengers = 2;
        ride.driverName = "Dana";

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        waitForText(history, "1 Main St");
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) history.findViewById(R.id.rvHistory)).getAdapter().getItemCount());
        click(history, "-$12.50");

        Intent opened = shadowOf(history).getNextStartedActivity();
        HistoryDetailsActivity details = Robolectric.buildActivity(HistoryDetailsActivity.class, opened).setup().get();
        assertEquals("2 passengers", text(details, R.id.tvHistoryDetailsPassengersAmount));
        assertEquals("1 Main St, Springfield, IL", text(details, R.id.tvHistoryDetailsOrigin));
        assertEquals("5 Oak Ave, Springfield, IL", text(details, R.id.tvHistoryDetailsDestination));
        assertEquals("Your driver: Dana", text(details, R.id.tvHistoryDetailsDriverName));
        assertEquals("Charged to card ending in 4242", text(details, R.id.history_cc_negative_info_tv));
        assertEquals("-$10.00", text(details, R.id.history_cc_negative_value_tv));
        assertEquals("-$2.50", text(details, R.id.history_ride_credit_negative_value_tv));
        assertEquals("-$12.50", text(details, R.id.tvHistoryDetailsTotalValue));
        assertNotNull(findText(details.getWindow().getDecorView(), "Ride details"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

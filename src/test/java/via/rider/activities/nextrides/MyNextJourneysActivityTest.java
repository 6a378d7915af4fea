/*
 * Tests the upcoming-rides screen against rides booked in the fake backend for a rider signed in
 * before each test. Setup also saves a rider configuration with two display statuses and both the
 * list and calendar tabs, which the screen reads when it opens. open waits until loading is done,
 * rows forces a layout so row views can be inspected, and at and pickDay turn day offsets into
 * booking times and calendar clicks. The tests cover sorting, date headers, the minute-long
 * refresh, filtering by day, cancelling one ride or a series, the error-and-retry path, the empty
 * state, and editing a ride through the schedule picker.
 */
package via.rider.activities.nextrides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.SchedulePickerActivityTest.click;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import backend.Prescheduling;
import backend.Riders;
import bubble.dan.R;
import via.rider.activities.SchedulePickerActivity;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.testing.BackendRule;
import via.rider.util.DateFormatUtils;

@RunWith(RobolectricTestRunner.class)
public class MyNextJourneysActivityTest {
    @Rule
    public BackendRule server = new BackendRule();
    private Riders.Rider rider;
    private Prescheduling prescheduling;

    @Before
    public void signIn() throws IOException {
        // The rider is created without a phone number.
        rider = server.backend.riders.create("ann@example.com", "secret1", "Ann", "Lee", null);
        BackendRule.signIn("ann@example.com", "secret1");
        prescheduling = server.backend.prescheduling;
        // Two status types, confirmed and scheduled, give the status legend two entries, and
        // nextRidesVisibleTabs enables the calendar tab that pickDay uses.
        RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication()).save(BaseRequest.MAPPER.readValue(
                "{\"displayStatusMap\": {\"a\": {\"type\": \"confirmed\", \"color\": \"#2E7D32\"}, \"b\": {\"type\": \"scheduled\", \"color\": \"#1565C0\"}},"
                        + " \"appConfigurationMap\": {\"nextRidesVisibleTabs\": [\"RIDE_LIST\", \"CALENDAR\"]}}", GetRiderConfigurationResponse.class));
    }

    /** Seconds of the day after today plus days, at the hour. */
    public static long at(int days, int hour) {
        // Works in the default time zone: moves the calendar forward by days, then fixes the hour
        // and zeroes the smaller fields. For example, at(2, 10) is 10:00:00 two days from now,
        // returned in seconds since the epoch, which is why callers multiply by 1000 for Date and
        // millisecond APIs.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Holds only the most recently opened screen; open replaces it, so a test that opens twice
     * must stop the first one itself.
     */
    private ActivityController<MyNextJourneysActivity> controller;

    private MyNextJourneysActivity open() {
        controller = Robolectric.buildActivity(MyNextJourneysActivity.class).setup();
        MyNextJourneysActivity activity = controller.get();
        // Returns only once the progress layer is gone and the content is shown, so the rides have
        // loaded before any assertion.
        BackendRule.waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE
                && activity.findViewById(R.id.llMyNextJourneysContent).getVisibility() == View.VISIBLE);
        return activity;
    }

    @After
    public void stop() {
        // Null when a test never opened the screen.
        if (controller != null) controller.pause().stop();
    }

    public static RecyclerView rows(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.prescheduledRides);
        // Robolectric does not lay views out on its own, so the list is measured at 1080 px wide
        // with unlimited height and laid out, which creates a child view for every row rather than
        // only those fitting a screen.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRidesSortedWithDateHeadersAndStatusesRefreshedEveryMinuteAndFiltersByDay() throws ReflectiveOperationException {
        prescheduling.book(rider, "D", at(2, 10), 3);
        // Rounds the current time down to a whole slot and adds eight slots, so the ride falls on
        // a slot boundary well ahead of now. If SLOT_SEC were 600 and the clock read 1,000,250 s,
        // 1,000,250 / 600 = 1667, plus 8 gives 1675, and 1675 × 600 = 1,005,000 s.
        long soon = (System.currentTimeMillis() / 1000 / Prescheduling.SLOT_SEC + 8) * Prescheduling.SLOT_SEC;
        prescheduling.book(rider, "OT", soon, 1);
        MyNextJourneysActivity activity = open();

        // The refresh task is held in a private field, read by reflection to check that the next
        // refresh is scheduled about a minute away (more than 50 and at most 60 seconds).
        Field update = MyNextJourneysActivity.class.getDeclaredField("heartbeatFuture");
        update.setAccessible(true);
        long nextUpdate = ((ScheduledFuture<?>) update.get(activity)).getDelay(TimeUnit.SECONDS);
        assertTrue(nextUpdate > 50 && nextUpdate <= 60);
        RecyclerView rows = rows(activity);
        // Three daily rides plus the one-time ride make four rows. The soonest ride comes first,
        // followed by the daily rides at at(2,10), at(3,10) and at(4,10), each with its date
        // header shown.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertTrue(text(rows.getChildAt(0), R.id.tvPickupTime).startsWith("Pickup " + DateFormatUtils.formatTime(soon * 1000)));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tvRideDate).getVisibility());
        for (int i = 1; i < 4; i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.tvRideDate).getVisibility());
            assertEquals(DateFormatUtils.formatTimeSlot(at(1 + i, 10)), text(rows.getChildAt(i), R.id.tvRideDate));
        }
        ViewGroup statuses = activity.findViewById(R.id.llRideStatuses);
        assertEquals(2, statuses.getChildCount());
        assertEquals(java.util.Set.of("Confirmed", "Scheduled"), java.util.Set.of(text(statuses.getChildAt(0), R.id.tvStatusText),
                text(statuses.getChildAt(1), R.id.tvStatusText)));
        assertEquals("Upcoming rides (4)", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        ViewGroup calendar = activity.findViewById(R.id.cvCalendar);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        // Selecting the day three days ahead leaves only the daily ride at at(3,10).
        pickDay(activity, 3);
        assertEquals(1, rows(activity).getAdapter().getItemCount());
        // Choosing all rides hides the calendar and brings back all four rows.
        click(activity.findViewById(R.id.rlAllRides));
        assertEquals(View.GONE, calendar.getVisibility());
        assertEquals(4, rows(activity).getAdapter().getItemCount());
    }

    /** Picks the day after today plus days in the calendar tab. */
    private static void pickDay(Activity activity, int days) {
        ViewGroup calendar = activity.findViewById(R.id.cvCalendar);
        Date day = new Date(at(days, 0) * 1000);
        // When the day's cell is not in view, clicks the third child of the calendar's first child
        // group so the view changes to show it; cells are found by their Date tag at midnight.
        if (calendar.findViewWithTag(day) == null) click(((ViewGroup) calendar.getChildAt(0)).getChildAt(2));
        click(calendar.findViewWithTag(day));
    }

    @Test
    public void cancelsOneRideOrAWholeSeriesAndShowsAStatusErrorWithRetry() {
        Prescheduling.Series daily = prescheduling.book(rider, "D", at(2, 10), 3);
        // The one-time ride at at(1,9) sorts before the daily series, so row 0 is that ride.
        prescheduling.book(rider, "OT", at(1, 9), 1);
        MyNextJourneysActivity activity = open();

        // Cancelling row 0 asks for confirmation; after the positive button the list and the
        // backend each hold three rides.
        click(rows(activity).getChildAt(0).findViewById(R.id.tvCancelRide));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        BackendRule.waitFor(() -> rows(activity).getAdapter().getItemCount() == 3);
        assertEquals(3, prescheduling.rides.size());

        // Row 1 is now the series ride at at(3,10); its confirmation offers "All rides" as the
        // positive button. Afterwards only one ride remains, and it belongs to the same series, so
        // the earlier ride at at(2,10) is kept.
        click(rows(activity).getChildAt(1).findViewById(R.id.tvCancelRide));
        AlertDialog scope = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("All rides", scope.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(scope.getButton(DialogInterface.BUTTON_POSITIVE));
        BackendRule.waitFor(() -> rows(activity).getAdapter().getItemCount() == 1);
        assertEquals(1, prescheduling.rides.size());
        assertEquals(daily.id, prescheduling.rides.values().iterator().next().seriesId);

        // A cutoff of 3 × 24 × 60 = 4320 minutes, three days, puts the remaining ride inside the
        // cutoff, so the backend refuses the cancellation.
        prescheduling.cancelCutoffMinutes = 3 * 24 * 60;
        click(rows(activity).getChildAt(0).findViewById(R.id.tvCancelRide));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "It's too late to cancel this ride: the driver is on the way.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // Pressing the error dialog's positive button reloads the list: the progress layer shows,
        // then hides with the ride still listed.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
        BackendRule.waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals(1, rows(activity).getAdapter().getItemCount());
    }

    @Test
    public void tryItOutReturnsToBookAndEditingARowInTheListTabAppliesThePickersResult() {
        MyNextJourneysActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.my_next_journeys_empty_container).getVisibility());
        click(empty.findViewById(R.id.tvTryItOut));
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
        assertTrue(shadowOf(empty).getResultIntent().getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", false));
        assertTrue(empty.isFinishing());
        // Stops the empty-state screen before open replaces controller, since @After would stop
        // only the second screen.
        controller.pause().stop();

        prescheduling.book(rider, "D", at(2, 10), 3);
        MyNextJourneysActivity activity = open();
        // Picking a day switches to the calendar tab; going back to all rides returns to the list
        // tab, where the edit control is used.
        pickDay(activity, 3);
        click(activity.findViewById(R.id.rlAllRides));
        click(rows(activity).getChildAt(0).findViewById(R.id.rlEditScheduledRide));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, edit).setup().get();
        BackendRule.waitFor(() -> picker.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        ((RideSchedulePicker) picker.findViewById(R.id.tpSchedulePicker)).setSelectedTime(at(2, 11) * 1000);
        click(picker.findViewById(R.id.btnSetPickupTime));
        // Answers the dialog raised by setting the pickup time with its negative button, then
        // waits for the "Your ride was updated" dialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && "Your ride was updated".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result back to the list screen as if the picker had finished, and the
        // list must then show the new time of at(2,11) first and the next series ride at at(3,10)
        // second.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(3, rows(activity).getAdapter().getItemCount());
        assertTrue(text(rows(activity).getChildAt(0), R.id.tvPickupTime).startsWith("Pickup " + DateFormatUtils.formatTime(at(2, 11) * 1000)));
        assertTrue(text(rows(activity).getChildAt(1), R.id.tvPickupTime).startsWith("Pickup " + DateFormatUtils.formatTime(at(3, 10) * 1000)));
    }
}

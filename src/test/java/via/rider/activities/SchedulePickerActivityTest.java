/*
 * Robolectric tests of the pickup-time picker for new rides and for edited ride series, checked
 * against the in-process backend's prescheduling. Each test signs in a rider with no phone and
 * opens the picker with an intent whose extras choose between a new ride and editing a series.
 * Most tests then wait for the progress view to go away once timeslots have loaded. The click
 * helper runs pending main-looper work after a click, and find searches a view tree, so tests can
 * drive the picker and its dialogs. Results are read from the picker's result code and result
 * intent.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Prescheduling;
import backend.Riders;
import bubble.dan.R;
import via.rider.activities.nextrides.MyNextJourneysActivityTest;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.request.PrescheduledRidesRequest;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.managers.SessionManager;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.repository.CityRepository;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class SchedulePickerActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void signIn() {
        // The rider is created with a null phone and signed in by email and password.
        server.backend.riders.create("ann@example.com", "secret1", "Ann", "Lee", null);
        BackendRule.signIn("ann@example.com", "secret1");
    }

    private SchedulePickerActivity open(Intent intent) {
        SchedulePickerActivity activity = Robolectric.buildActivity(SchedulePickerActivity.class, intent).setup().get();
        // Timeslots load in the background, and the progress view turns GONE once they have
        // loaded.
        BackendRule.waitFor(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click, so posted work such as showing a dialog or updating a
     * list has run before the caller checks anything.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first view of the given type, the root included. Children are
     * tried in order, and null is returned when nothing matches. For a view that is not a
     * ViewGroup, the loop ends at once.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void picksATimeARepeatAndAnEndDateForANewRide() {
        SchedulePickerActivity activity = open(new Intent());
        RideSchedulePicker picker = activity.findViewById(R.id.tpSchedulePicker);
        // Before a time is picked, the pickup line ends in now and the repeat button is disabled.
        assertTrue(text(activity, R.id.tvPuckupDateInfo).endsWith("now"));
        assertTrue(!activity.findViewById(R.id.llRepeatBtn).isEnabled());

        // Asked for no pickup, the timeslots are those from the centre of the city (New York).
        List<Long> openings = server.backend.prescheduling.openings(40.7128, -74.0060);
        // Openings come in seconds; the middle one is taken and turned into milliseconds. For
        // example, with 10 openings index 5 is chosen, and 1700 s becomes 1700000 ms.
        long chosen = openings.get(openings.size() / 2) * 1000;
        picker.setSelectedTime(chosen);
        // refresh follows setSelectedTime so the screen picks up the time and enables the repeat
        // button.
        picker.refresh();
        assertTrue(activity.findViewById(R.id.llRepeatBtn).isEnabled());

        click(activity.findViewById(R.id.llRepeatBtn));
        RecyclerView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        // The second row of the repeat list is the daily option, shown as Every day and returned
        // as RecurringType.D.
        click(options.getChildAt(1));
        assertEquals("Every day", text(activity, R.id.tvRepeatBtnText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llScheduleEndingInfo).getVisibility());

        click(activity.findViewById(R.id.llScheduleEndingInfo));
        AlertDialog endDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelDayPicker endDays = find(endDialog.getWindow().getDecorView(), WheelDayPicker.class);
        // Position 3 is the fourth day on the end-date wheel; the returned end date must equal the
        // picker's own resolveDate of that day.
        endDays.setSelectedItemPosition(3);
        click(endDialog.getButton(DialogInterface.BUTTON_POSITIVE));

        click(activity.findViewById(R.id.btnSetPickupTime));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        RideSchedule schedule = (RideSchedule) shadowOf(activity).getResultIntent()
                .getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
        // The result carries the chosen start time in milliseconds, unchanged.
        assertEquals(chosen, schedule.getStartTime().getTime());
        assertEquals(RecurringType.D, schedule.getRecurringSeriesType());
        Date lastOfDay4 = picker.resolveDate(picker.getDays().get(3));
        assertEquals(lastOfDay4, schedule.getRecurringEndDate());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTimeslotErrorShowsADialogAndCancels() {
        // With this city saved in CityRepository, loading timeslots ends in an error dialog;
        // confirming it cancels and closes the picker.
        new CityRepository(RuntimeEnvironment.getApplication()).save(new LocationInfo(99, "Elsewhere"));
        SchedulePickerActivity activity = open(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoTimeslotsOnOfferThePickerCancels() {
        // With zero days ahead no timeslots are offered and the picker cancels by itself, so the
        // test waits for the finish instead of for the progress view.
        server.backend.prescheduling.daysAhead = 0;
        SchedulePickerActivity activity = Robolectric.buildActivity(SchedulePickerActivity.class, new Intent()).setup().get();
        BackendRule.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void editsTheTimeOfAWholeSeriesAndReturnsTheEditedRides() {
        Riders.Rider rider = server.backend.riders.find("ann@example.com");
        // Books a series of three rides of type W; at gives a time in seconds whose second
        // argument is the hour, as the check for 17 at the end shows.
        server.backend.prescheduling.book(rider, "W", MyNextJourneysActivityTest.at(2, 9), 3);
        AtomicReference<PrescheduledRecurringSeriesRidesResponse> rides = new AtomicReference<>();
        // The app's own request fetches the series, and its success callback stores the response,
        // which the next line polls for.
        new PrescheduledRidesRequest(SessionManager.getInstance().getCredentials().get(), null, null, rides::set, null).send();
        BackendRule.waitFor(() -> rides.get() != null);
        // The earliest ride, by first opening timestamp, is the one opened for editing.
        PrescheduledRecurringSeriesRide first = rides.get().getPrescheduledRecurringSeriesRides().stream()
                .min(Comparator.comparing(ride -> ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs())).get();
        // The default-time extra is in milliseconds, while the ride's timestamp is in seconds.
        Intent intent = new Intent()
                .putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", first)
                .putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", rides.get().getPrescheduledRecurringSeries().get(0))
                .putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", first.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs() * 1000);

        SchedulePickerActivity activity = open(intent);
        // In edit mode the title changes and the repeat choice is hidden.
        assertEquals("Change pickup time", text(activity, R.id.toolbar_title));
        assertEquals(View.GONE, activity.findViewById(R.id.rlRepeatButton).getVisibility());
        RideSchedulePicker picker = activity.findViewById(R.id.tpSchedulePicker);
        assertEquals(first.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs() * 1000, picker.getRideSchedule().getStartTime().getTime());
        picker.setSelectedTime(MyNextJourneysActivityTest.at(2, 17) * 1000);
        click(activity.findViewById(R.id.btnSetPickupTime));
        // Confirms the change, then waits for the dialog titled Your rides were updated before
        // dismissing it.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && "Your rides were updated".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<PrescheduledRecurringSeriesRide> edited = (List<PrescheduledRecurringSeriesRide>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE");
        // All three rides of the series come back edited, and every backend ride now opens at hour
        // 17 in the default time zone.
        assertEquals(3, edited.size());
        for (Prescheduling.Ride ride : server.backend.prescheduling.rides.values()) {
            Calendar pickup = Calendar.getInstance();
            pickup.setTimeInMillis(ride.openingSec * 1000);
            assertEquals(17, pickup.get(Calendar.HOUR_OF_DAY));
        }
    }
}

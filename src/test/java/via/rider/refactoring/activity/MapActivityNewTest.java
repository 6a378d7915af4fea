/*
 * Drives MapActivityNew through whole rider journeys against the backend replacement, from setting
 * a pickup and dropoff to booking, driver search, prescheduling, app-version errors and the side
 * menu. The shared state machine is reset before each test, and the tests mostly wait on its state
 * to know a step has finished. They move the Google map, tap the screen's buttons and idle the
 * main looper. Screens the map starts are built from the intents it records, and their results are
 * handed back through receiveResult. The rider starts at 40.7537, -73.9830, and most trips go to
 * 40.7128, -74.0060, whose addresses and prices the backend replacement supplies.
 */
package via.rider.refactoring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.braintreepayments.api.BraintreeFragment;
import com.google.android.gms.maps.GoogleMap;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Prescheduling;
import backend.RiderBackend;
import backend.Riders;
import backend.Rides;
import bubble.dan.R;
import mvvm.core.StateMachine;
import via.rider.ViaRiderApplication;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.FavoritesActivity;
import via.rider.activities.HistoryActivity;
import via.rider.activities.InboxActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.SchedulePickerActivityTest;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.nextrides.MyNextJourneysActivityTest;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.activities.support.SupportScreens;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.components.ProposalZoomButton;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.managers.SessionManager;
import via.rider.refactoring.components.CustomMapView;
import via.rider.repository.CityRepository;
import via.rider.statemachine.StateMachineProvider;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.SearchingForDriverState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;
import via.rider.util.DateFormatUtils;

/** The map screen's jobs, through the screen and the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityNewTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * The app-wide machine from the provider, which the map screen also drives. Its state is how
     * the tests know where the flow is.
     */
    private final StateMachine machine = StateMachineProvider.getInstance();
    private ActivityController<MapActivityNew> screen;
    private MapActivityNew map;
    private Riders.Rider rider;

    @Before
    public void setUp() {
        // The phone number is the only difference from the other test riders. The rider is kept so
        // cards and stored methods can be added to it.
        rider = server.backend.riders.create("map@example.com", "secret1", "Maya", "Rider", "+15550100");
        BackendRule.signIn("map@example.com", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        // The granted permission and the placed device give the map a known rider position, which
        // setTrip checks as the pickup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Device.placeAt(40.7537, -73.9830);
        new CityRepository(app).save(new LocationInfo(1, "New York"));
        // Clears whatever state an earlier test left in the shared machine before the screen is
        // built on it.
        machine.reset();
        screen = Robolectric.buildActivity(MapActivityNew.class).setup();
        map = screen.get();
        // The screen is ready for a trip only once the machine reaches SetOriginState.
        BackendRule.waitFor(() -> machine.getState() instanceof SetOriginState);
    }

    @After
    public void tearDown() {
        // Takes the screen through the rest of its lifecycle, so its listeners and location
        // requests end with the test.
        screen.pause().stop().destroy();
    }

    /**
     * Clicks the view synchronously on the screen built in setUp, or on the recreated one once the
     * test has replaced map.
     */
    private void click(int id) {
        map.findViewById(id).performClick();
    }

    private GoogleMap googleMap() {
        return ((CustomMapView) map.findViewById(R.id.customMapView)).getGoogleMap();
    }

    /** Moves the map as a rider would, once it has settled where the last state put it. */
    private void moveMap(double latitude, double longitude) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Zoom 15 is used for every move.
        googleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), 15));
    }

    /** Pickup at the rider's location, dropoff where the map is moved to; waits for the proposals. */
    private void planTrip() {
        setTrip();
        BackendRule.waitFor(() -> machine.getState() instanceof ProposalsListState);
    }

    /**
     * Checks that the pickup proposal, the idle payload's map location and the camera all start at
     * the rider's position. It then sets the pickup there and the dropoff at 40.7128, -74.0060.
     * Tapping pickup moves the machine to SetDestinationState synchronously, so no wait is needed
     * before moving the map.
     */
    private void setTrip() {
        GoogleMap googleMap = googleMap();
        LatLng origin = ((IdleStatePayload) machine.getState().getPayload()).getCurrentMapLocation();
        assertEquals(40.7537, origin.getLatitude(), 1e-6);
        assertEquals(-73.9830, origin.getLongitude(), 1e-6);
        assertEquals(40.7537, googleMap.getCameraPosition().target.latitude, 1e-6);
        click(R.id.btnSetPickup);
        assertTrue(machine.getState() instanceof SetDestinationState);
        moveMap(40.7128, -74.0060);
        click(R.id.btnSetDropoff);
    }

    /** The text of the plan-trip sheet's pickup or dropoff row. */
    private String sheetText(int row) {
        // The row's third child holds the address text, so a change to the row layout changes
        // which child this reads.
        return ((TextView) ((ViewGroup) map.findViewById(row)).getChildAt(2)).getText().toString();
    }

    @Test
    public void showsTheStreetAddressesOfThePickupAndTheDropoffFromTheBackendsPlaces() {
        // The pickup row fills in from the backend's place for the rider's position before
        // anything is tapped.
        BackendRule.waitFor(() -> "42nd St & 6th Ave, New York, NY 10018".equals(sheetText(R.id.rlOrigin)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(map.findViewById(R.id.rlOrigin).isShown());
        click(R.id.btnSetPickup);
        // After pickup, moving the map alone updates the dropoff row, with no dropoff tap, while
        // the pickup row keeps its address.
        moveMap(40.7128, -74.0060);
        BackendRule.waitFor(() -> "Broadway & Chambers St, New York, NY 10007".equals(sheetText(R.id.rlDestination)));
        assertEquals("42nd St & 6th Ave, New York, NY 10018", sheetText(R.id.rlOrigin));
    }

    @Test
    public void withLocationServicesOffTheLocationButtonAsksToTurnThemOnAndKeepsThePickup() {
        // With location services off, tapping the first view whose content description is the
        // set-pickup string must show the location-off alert. The machine stays in SetOriginState
        // and the pickup latitude is unchanged.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ArrayList<View> buttons = new ArrayList<>();
        map.getWindow().getDecorView().findViewsWithText(buttons, map.getString(R.string.map_pin_set_pickup), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.location_services_off_message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(machine.getState() instanceof SetOriginState);
        assertEquals(40.7537, ((IdleStatePayload) machine.getState().getPayload()).getCorePayload().getOriginLatLng().getLatitude(), 1e-6);
    }

    private String answerProposalError() {
        return answerProposalError(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the proposal error's dialog, answers with the button and gives the dialog's text. */
    private String answerProposalError(int button) {
        // Waits for both the error state and a showing dialog, since the state can change before
        // the dialog is displayed.
        BackendRule.waitFor(() -> machine.getState() instanceof GetProposalShowBottomSheetErrorState
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        // Runs the work the button click posts, so callers can check the resulting state straight
        // away.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void aTooShortTripAndADropoffOutsideTheServiceAreaShowTheBackendsReason() {
        click(R.id.btnSetPickup);
        // Moving only 0.0003 degrees north of the pickup makes a trip the backend calls too short.
        moveMap(40.7540, -73.9830);
        click(R.id.btnSetDropoff);
        assertEquals("Pickup and dropoff are too close to each other.", answerProposalError());
        // After each error the machine is in SetDestinationAfterProposalState, so the dropoff can
        // be moved and tapped again without setting the pickup again.
        assertTrue(machine.getState() instanceof SetDestinationAfterProposalState);
        // A dropoff at 42.3736, -71.1097 is refused as outside the service area, with the
        // backend's own message.
        moveMap(42.3736, -71.1097);
        click(R.id.btnSetDropoff);
        assertEquals("Your dropoff is outside the service area.", answerProposalError());
        assertTrue(machine.getState() instanceof SetDestinationAfterProposalState);
    }

    @Test
    public void plansATripFromTheRidersLocationAndListsTheProposals() {
        planTrip();
        RecyclerView proposals = map.findViewById(R.id.rvProposals);
        // A measure and layout are needed before the RecyclerView creates its rows, which
        // getChildAt reads. The 1000 by 2000 bounds are enough for both proposals.
        proposals.measure(0, 0);
        proposals.layout(0, 0, 1000, 2000);
        assertEquals(2, proposals.getAdapter().getItemCount());
        assertEquals("$8.43", ((TextView) proposals.getChildAt(0).findViewById(R.id.tvProposalPrice)).getText().toString());
        assertEquals("Shared ride", ((TextView) proposals.getChildAt(0).findViewById(R.id.tvProposalTitle)).getText().toString());
        assertEquals("Shared taxi", ((TextView) proposals.getChildAt(1).findViewById(R.id.tvProposalTitle)).getText().toString());
    }

    @Test
    public void theZoomButtonFitsThePickupAndTheRidersPosition() {
        // The pickup is set at 40.7580, -73.9855, away from the rider's position, so the zoom has
        // two distinct points to fit.
        moveMap(40.7580, -73.9855);
        click(R.id.btnSetPickup);
        moveMap(40.7128, -74.0060);
        click(R.id.btnSetDropoff);
        BackendRule.waitFor(() -> machine.getState() instanceof ProposalsListState);
        View zoom = SchedulePickerActivityTest.find(map.getWindow().getDecorView(), ProposalZoomButton.class);
        assertTrue(zoom.isShown());
        zoom.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The camera ends on the midpoint of pickup and rider: (40.7580 + 40.7537) / 2 = 40.75585
        // and (-73.9855 - 73.9830) / 2 = -73.98425.
        assertEquals((40.7580 + 40.7537) / 2, googleMap().getCameraPosition().target.latitude, 1e-6);
        assertEquals((-73.9855 - 73.9830) / 2, googleMap().getCameraPosition().target.longitude, 1e-6);
    }

    /** The rider's card, which the map loads into the app's payment state with the rest of the rider's data. */
    private void addCard() {
        // The card is added with last four digits 1111. refreshAfterLogin makes the map reload the
        // rider's data, and the wait ends once a default payment method is in the app's payment
        // state.
        server.backend.payments.add(rider, "CREDIT_CARD", "BRAINTREE", "1111");
        map.refreshAfterLogin();
        BackendRule.waitFor(() -> ViaRiderApplication.getInstance().getPaymentStateRepository().getDefaultPaymentMethod() != null);
    }

    /** Accepts the first proposal, paid with the nonce the card's verification gives; returns the search screen's intent. */
    private Intent accept() {
        addCard();
        // The nonce must be set before the booking starts, because the flow reads it during the
        // card's verification.
        BraintreeFragment.approvedNonce = "ride_nonce";
        planTrip();
        click(R.id.confirm_proposal_button);
        // Peeking waits without consuming the recorded intent, and getNextStartedActivity then
        // takes it.
        BackendRule.waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void aBookingWithoutAPaymentMethodIsRefusedAndAnUnapprovedPaymentDeclined() {
        planTrip();
        // Booking with no payment method is refused with the backend's message, and the proposals
        // stay listed.
        click(R.id.confirm_proposal_button);
        assertEquals("Please add a payment method to book a ride.", answerProposalError());
        assertTrue(machine.getState() instanceof ProposalsListState);

        // With a card but no approved nonce set in this test, the payment is declined. The generic
        // server error is shown and no ride is stored.
        addCard();
        click(R.id.confirm_proposal_button);
        assertEquals(map.getString(R.string.error_server), answerProposalError());
        assertTrue(server.backend.rides.rides.isEmpty());
    }

    @Test
    public void acceptsAProposalPaidThroughThePaymentFlow() {
        // Booking moves the machine to SearchingForDriverState and opens the search screen. The
        // stored ride carries the nonce, and the intent carries the proposal's id and the price
        // text.
        Intent search = accept();
        assertTrue(machine.getState() instanceof SearchingForDriverState);
        assertEquals(SearchingForDriverActivity.class.getName(), search.getComponent().getClassName());
        Rides.Ride ride = server.backend.rides.rides.values().iterator().next();
        assertEquals("ride_nonce", ride.paymentNonce);
        assertEquals(ride.proposal.id, search.getLongExtra("proposalId", 0));
        assertEquals("$8.43", search.getStringExtra("rideCost"));
    }

    @Test
    public void searchesForADriverByHeartbeatAndShowsTheAcceptedRide() {
        // Sets how the backend replacement answers the search screen's heartbeats before the ride
        // is booked.
        server.backend.rides.searchingHeartBeats = 2;
        Intent search = accept();
        ActivityController<SearchingForDriverActivity> searching = Robolectric.buildActivity(SearchingForDriverActivity.class, search).setup();
        Rides.Ride ride = server.backend.rides.rides.values().iterator().next();
        // Each poll idles the main looper one second, so the search screen's heartbeat timers fire
        // while the test waits for it to finish.
        BackendRule.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return searching.get().isFinishing();
        });
        assertEquals("ACCEPTED", ride.status);
        assertEquals(Activity.RESULT_OK, shadowOf(searching.get()).getResultCode());
        // Passing the search screen's result back to the map moves the machine to AcceptedState.
        // The driver's name comes from the ride id, so ride 1234 shows "Driver 34".
        shadowOf(map).receiveResult(search, Activity.RESULT_OK, shadowOf(searching.get()).getResultIntent());
        assertTrue(machine.getState() instanceof AcceptedState);
        TextView driver = map.findViewById(R.id.accepted_proposal_layout).findViewById(R.id.tvDriverName);
        assertEquals("Driver " + ride.id % 100, driver.getText().toString());
    }

    /** The scheduler of the proposals panel, once it shows the timeslots. */
    private RideSchedulePicker timeslots() {
        ProposalPreschedulingView scheduler = SchedulePickerActivityTest.find(map.getWindow().getDecorView(), ProposalPreschedulingView.class);
        RideSchedulePicker picker = scheduler.findViewById(R.id.tpSchedulePicker);
        // The picker's days load asynchronously, so the wait needs both the scheduler shown and a
        // non-empty day list.
        BackendRule.waitFor(() -> scheduler.isShown() && !picker.getDays().isEmpty());
        return picker;
    }

    private Intent openUpcomingRides() {
        ((ViewGroup) map.findViewById(R.id.llMenuItems)).getChildAt(3).performClick();
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void schedulesADailyRideWithAnEndFromTheProposalsPanelAndItsRidesShowAmongTheUpcomingRides() {
        addCard();
        BraintreeFragment.approvedNonce = "later_nonce";
        planTrip();
        SupportScreens.click(map, "Later");
        RideSchedulePicker picker = timeslots();
        List<Long> openings = server.backend.prescheduling.openings(40.7537, -73.9830);
        // Openings are epoch seconds. The first one more than 24 hours away is taken, and it is
        // multiplied by 1000 for the picker's milliseconds.
        long chosen = openings.stream().filter(t -> t > System.currentTimeMillis() / 1000 + 24 * 3600).findFirst().get();
        picker.setSelectedTime(chosen * 1000);
        picker.refresh();
        View toggle = map.findViewById(R.id.btnRecurringToggle);
        assertTrue(toggle.isShown());
        SchedulePickerActivityTest.click(toggle);
        // Entry 1 of the repeat wheel is chosen. The end date is two wheel entries after the
        // chosen day, and the backend then holds a "D" series of three rides.
        pick(map.findViewById(R.id.dpRepeatPicker), 1);
        SchedulePickerActivityTest.click(map.findViewById(R.id.rlPreschedulingRepeatEndTitleContainer));
        WheelDayPicker end = map.findViewById(R.id.dpEndDatePicker);
        pick(end, end.getPositionOf(new Date(chosen * 1000)) + 2);
        SupportScreens.click(map, "Set pickup time");
        BackendRule.waitFor(() -> machine.getState() instanceof PrescheduleProposalsListState);
        // The proposals list must show the pickup time in the app's prescheduled format before the
        // ride is scheduled.
        SupportScreens.waitForText(map, "Pickup " + DateFormatUtils.getPrescheduledDateTimeFormatter().format(new Date(chosen * 1000)));

        SupportScreens.click(map, "Schedule ride · $8.43");
        // Scheduling returns the map to SetOriginState and leaves a dialog pointing to the
        // upcoming rides.
        BackendRule.waitFor(() -> machine.getState() instanceof SetOriginState);
        assertEquals("You'll find it among your upcoming rides.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Prescheduling.Series series = server.backend.prescheduling.series.values().iterator().next();
        assertEquals("D", series.type);
        assertEquals(40.7128, series.destinationLat, 1e-6);
        assertEquals(3, server.backend.prescheduling.rides.size());

        MyNextJourneysActivity upcoming = Robolectric.buildActivity(MyNextJourneysActivity.class, openUpcomingRides()).setup().get();
        BackendRule.waitFor(() -> upcoming.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        // Switching to all rides lists the three rides of the series. The first row starts at the
        // chosen time, and every row has the same addresses and price.
        SchedulePickerActivityTest.click(upcoming.findViewById(R.id.rlAllRides));
        RecyclerView rows = MyNextJourneysActivityTest.rows(upcoming);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvPickupTime)).getText().toString()
                .startsWith("Pickup " + DateFormatUtils.formatTime(chosen * 1000)));
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals("42nd St & 6th Ave, New York, NY 10018", ((TextView) row.findViewById(R.id.tvPickupAddress)).getText().toString());
            assertEquals("Broadway & Chambers St, New York, NY 10007", ((TextView) row.findViewById(R.id.tvDropoffAddress)).getText().toString());
            assertEquals("$8.43", ((TextView) row.findViewById(R.id.tvRideCost)).getText().toString());
        }
    }

    @Test
    public void theScreenReadersSetTimeShortcutOpensTheCalendarWhileThePickupIsNow() {
        AccessibilityManager accessibility = (AccessibilityManager) map.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration makes the screen show its screen-reader set-time shortcut.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        planTrip();
        SupportScreens.click(map, "Later");
        RideSchedulePicker picker = timeslots();
        // Time 0 puts the picker in the case the test name calls a pickup now, where the shortcut
        // must open a DatePickerDialog.
        picker.setSelectedTime(0);
        picker.refresh();
        SchedulePickerActivityTest.click(map.findViewById(R.id.tvAccessibilitySetTime));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    /** Turns the shown wheel to the entry, as the rider's swipe does. */
    private static void pick(NumberPicker wheel, int value) {
        assertTrue(wheel.isShown());
        int old = wheel.getValue();
        wheel.setValue(value);
        // setValue does not call the change listener, so the listener is called by hand with the
        // old and new values, as a swipe would do.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    /** The location requests open for the rider's dot on the map. */
    private static int locationRequests() {
        // Counts the GPS requests registered with the shadow LocationManager, which the tests
        // compare before and after a step.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    @Test
    public void theRidersLocationKeepsUpdatingWhileTheProposalsShowAndAfterARideIsScheduled() {
        addCard();
        BraintreeFragment.approvedNonce = "later_nonce";
        int running = locationRequests();
        // The map must already be asking for location once it reaches SetOriginState. Planning and
        // then scheduling must leave the same number of requests open, neither dropped nor added.
        assertTrue(running > 0);
        planTrip();
        assertEquals(running, locationRequests());
        SupportScreens.click(map, "Later");
        RideSchedulePicker picker = timeslots();
        picker.setSelectedTime(server.backend.prescheduling.openings(40.7537, -73.9830).get(0) * 1000);
        picker.refresh();
        SupportScreens.click(map, "Set pickup time");
        BackendRule.waitFor(() -> machine.getState() instanceof PrescheduleProposalsListState);
        SupportScreens.click(map, "Schedule ride · $8.43");
        BackendRule.waitFor(() -> machine.getState() instanceof SetOriginState);
        assertEquals(running, locationRequests());
    }

    @Test
    public void aRecreatedMapAsksForTheRidersLocationOnce() {
        int running = locationRequests();
        // Recreating the activity must not leave an extra location request behind, so the count
        // after recreate equals the count before.
        screen.recreate();
        map = screen.get();
        BackendRule.waitFor(() -> machine.getState() instanceof SetOriginState);
        assertEquals(running, locationRequests());
    }

    @Test
    public void schedulingARideFromTheUpcomingRidesOpensTheSchedulerOnceTheTripIsSet() {
        Intent intent = openUpcomingRides();
        MyNextJourneysActivity upcoming = Robolectric.buildActivity(MyNextJourneysActivity.class, intent).setup().get();
        BackendRule.waitFor(() -> upcoming.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        // Tapping the upcoming rides' try-it-out link returns a result to the map. Once a trip is
        // set, the map goes straight to the timeslots in PrescheduleTimeslotsState.
        SchedulePickerActivityTest.click(upcoming.findViewById(R.id.tvTryItOut));
        shadowOf(map).receiveResult(intent, Activity.RESULT_OK, shadowOf(upcoming).getResultIntent());
        setTrip();
        timeslots();
        assertTrue(machine.getState() instanceof PrescheduleTimeslotsState);
    }

    @Test
    public void anAnnouncementWhileWaitingShowsOnceAndTheRiderKeepsWaitingOrCancels() throws Exception {
        // A high heartbeat count keeps the search running while the announcement dialogs are
        // checked.
        server.backend.rides.searchingHeartBeats = 100;
        server.backend.rides.announcement = announcement("busy");
        Intent search = accept();
        ActivityController<SearchingForDriverActivity> searching = Robolectric.buildActivity(SearchingForDriverActivity.class, search).setup();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Finding you a driver takes longer than usual.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The heartbeat in force when the dialog showed, kept to detect the next one by reference.
        HeartBeatResponse announced = SessionManager.getInstance().getLastHeartBeat();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        BackendRule.waitFor(() -> SessionManager.getInstance().getLastHeartBeat() != announced);
        nextHeartBeat();
        // After the negative button and two more heartbeats with the same announcement id, still
        // only one dialog has been shown. Repeats of an id are not shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A new id shows a second dialog. Its positive button ends the search with result code 4,
        // which takes the map back to SetOriginState and cancels the ride on the backend.
        server.backend.rides.announcement = announcement("still busy");
        nextHeartBeat();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, shadowOf(searching.get()).getResultCode());
        shadowOf(map).receiveResult(search, 4, shadowOf(searching.get()).getResultIntent());
        assertTrue(machine.getState() instanceof SetOriginState);
        Rides.Ride ride = server.backend.rides.rides.values().iterator().next();
        BackendRule.waitFor(() -> ride.status.equals("CANCELLED"));
    }

    @Test
    public void anAnnouncementAskingToLogInWhileWaitingKeepsTheSearch() throws Exception {
        server.backend.rides.searchingHeartBeats = 100;
        server.backend.rides.announcement = RiderBackend.JSON.readTree("{\"announcementId\": \"login\", \"title\": \"Log in\", \"body\": \"Log in again to keep your ride.\","
                + " \"buttons\": [{\"label\": \"Log in\", \"action\": \"OPEN_LOGIN_SCREEN\"}, {\"label\": \"Keep waiting\", \"action\": \"DISMISS\"}]}");
        ActivityController<SearchingForDriverActivity> searching = Robolectric.buildActivity(SearchingForDriverActivity.class, accept()).setup();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // A log-in announcement during the search must leave the search screen open.
        ShadowLooper.idleMainLooper();
        assertFalse(searching.get().isFinishing());
    }

    /** The search screen's next heartbeat (3 s on) and its reply. */
    private static void nextHeartBeat() {
        HeartBeatResponse last = SessionManager.getInstance().getLastHeartBeat();
        // Idles three seconds of the main looper and waits for a new heartbeat object. Nothing is
        // compared by value.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        BackendRule.waitFor(() -> SessionManager.getInstance().getLastHeartBeat() != last);
    }

    private static JsonNode announcement(String id) throws IOException {
        // Every announcement built here has the same title, body and buttons, so only the id
        // changes what the app treats as new.
        return RiderBackend.JSON.readTree("{\"announcementId\": \"" + id + "\", \"title\": \"Drivers are busy\", \"body\": \"Finding you a driver takes longer than usual.\","
                + " \"buttons\": [{\"label\": \"Cancel ride\", \"action\": \"CANCEL_PRESCHEDULED_RIDE\"}, {\"label\": \"Keep waiting\", \"action\": \"DISMISS\"}]}");
    }

    @Test
    public void anUnsupportedAppVersionStartsTheStoresUpdateOrAsksTheRider() {
        // With version 1.0 listed as unsupported, the proposal request fails with the backend's
        // message. The negative button leaves the machine in SetDestinationState.
        server.backend.rides.unsupportedAppVersions.add("1.0");
        setTrip();
        assertEquals("This version of the app is no longer supported. Please update it.", answerProposalError(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(machine.getState() instanceof SetDestinationState);
        click(R.id.btnSetDropoff);
        // The positive button opens the store listing for the app's own package through a market
        // URL.
        answerProposalError(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + map.getPackageName(), shadowOf(map).getNextStartedActivity().getDataString());

        // The factory is expected to give the fake manager here. With an immediate update
        // available, another dropoff tap starts the store's immediate flow and returns to
        // SetOriginState. No third dialog is shown.
        FakeAppUpdateManager store = (FakeAppUpdateManager) AppUpdateManagerFactory.create(map);
        store.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        click(R.id.btnSetDropoff);
        BackendRule.waitFor(() -> machine.getState() instanceof SetOriginState);
        assertTrue(store.isImmediateFlowVisible());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anUnsupportedAppVersionAsksTheRiderWhenTheStoreOffersOnlyAFlexibleUpdate() {
        server.backend.rides.unsupportedAppVersions.add("1.0");
        ((FakeAppUpdateManager) AppUpdateManagerFactory.create(map)).setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        setTrip();
        assertEquals("This version of the app is no longer supported. Please update it.", answerProposalError(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(machine.getState() instanceof SetDestinationState);
    }

    @Test
    public void loggingOutOnTheProfileOpensTheLoginPageWithTheCredentialsGone() {
        map.refreshAfterLogin();
        // The account cache must hold the rider before the profile screen opens from menu row 0.
        BackendRule.waitFor(() -> AccountCacheHolder.getInstance().getAccountCache().getValue() != null);
        ((ViewGroup) map.findViewById(R.id.llMenuItems)).getChildAt(0).performClick();
        Intent account = shadowOf(map).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, account).setup().get();
        BackendRule.waitFor(() -> profile.findViewById(R.id.profile_form).getVisibility() == View.VISIBLE);
        SupportScreens.click(profile, "Log out");
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Handing the profile's result back to the map clears the credentials and makes the map
        // start HomeActivity and finish. The home screen built from that intent is then given to
        // Device.started with LoginActivity.
        shadowOf(map).receiveResult(account, shadowOf(profile).getResultCode(), null);
        assertFalse(SessionManager.getInstance().getCredentials().isPresent());
        Intent home = shadowOf(map).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(map.isFinishing());
        Device.started(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), LoginActivity.class);
    }

    @Test
    public void theSideMenuOpensTheOtherScreensAndTheShareOptions() {
        List<Class<?>> screens = List.of(ProfileActivity.class, EditPaymentMethodsActivity.class, HistoryActivity.class, MyNextJourneysActivity.class,
                FavoritesActivity.class, InboxActivity.class, TicketsActivity.class, SupportCenterActivity.class);
        ViewGroup rows = map.findViewById(R.id.llMenuItems);
        // The menu has one row per listed screen plus a final share row. Each
        // getNextStartedActivity consumes the intent it checks, so the share row's null check sees
        // only what that row did.
        assertEquals(screens.size() + 1, rows.getChildCount());
        for (int i = 0; i < screens.size(); i++) {
            rows.getChildAt(i).performClick();
            assertEquals(screens.get(i).getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }
        rows.getChildAt(screens.size()).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(map).getNextStartedActivity());
    }
}

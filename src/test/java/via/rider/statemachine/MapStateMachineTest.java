/*
 * Drives the shared booking state machine through map events against the test backend and checks
 * where each failed request leaves it. Each test signs a fresh rider in, resets the machine, then
 * plans a trip with planTrip. answerError waits for the error sheet, checks its message and OK
 * event, and sends that event. Replies come back asynchronously, so every check that follows a
 * request first waits on the main looper through BackendRule.waitFor.
 */
package via.rider.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import backend.Riders;
import mvvm.core.StateMachine;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.location.LatLng;
import via.rider.managers.SessionManager;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.statemachine.events.idle.ClickSetDropoffEvent;
import via.rider.statemachine.events.idle.ClickSetPickupEvent;
import via.rider.statemachine.events.map.MapCameraIdleEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickScheduleIconEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickSetPickupTimeEvent;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.NoAuthCredentialsState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.testing.BackendRule;
import via.statemachine.Event;

/**
 * The map's booking error rules: a failed proposal request (or check of a pickup time for later) shows its
 * error, and its button goes back a step or to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class MapStateMachineTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * One machine is shared by every test in the process, so state left by an earlier test has to
     * be cleared in setUp.
     */
    private final StateMachine machine = StateMachineProvider.getInstance();
    private Riders.Rider rider;

    @Before
    public void setUp() {
        rider = server.backend.riders.create("map@example.com", "secret1", "Maya", "Rider", "+15550100");
        BackendRule.signIn("map@example.com", "secret1");
        // Reset comes after signing in, so the machine starts from its first state with
        // credentials already saved.
        machine.reset();
    }

    private void dispatch(Class<? extends Event> event, Object payload) {
        machine.dispatch(event, payload);
    }

    /**
     * Sends the machine from map ready to a dropoff request. The two asserts check that each click
     * moved it one step. The last click sends the proposal request, whose reply arrives later.
     */
    private void planTrip(LatLng pickup, LatLng dropoff) {
        dispatch(MapReadyEvent.class, pickup);
        assertTrue(machine.getState() instanceof SetOriginState);
        dispatch(ClickSetPickupEvent.class, null);
        assertTrue(machine.getState() instanceof SetDestinationState);
        dispatch(MapCameraIdleEvent.class, dropoff);
        dispatch(ClickSetDropoffEvent.class, null);
    }

    /** Waits for the failed request's error, checks its reason and OK event, and answers OK. */
    private void answerError(String reason, Class<? extends Event> okEvent) {
        // The request is still under way here, so the looper runs until the error state is
        // entered, or the wait fails after thirty seconds.
        BackendRule.waitFor(() -> machine.getState() instanceof GetProposalShowBottomSheetErrorState);
        assertEquals(reason, ((ProposalStatePayload) machine.getState().getPayload()).getError().getMessage());
        assertEquals(okEvent, ((GetProposalShowBottomSheetErrorState) machine.getState()).getOkEvent());
        dispatch(okEvent, null);
    }

    @Test
    public void aFailedRequestShowsItsErrorAndOkReturnsToTheDropoffOrToTheLogin() {
        // The two points differ by 0.00001 degrees in each axis, and the backend refuses them as
        // too close.
        planTrip(new LatLng(40.7128, -74.0060), new LatLng(40.71281, -74.00601));
        answerError("Pickup and dropoff are too close to each other.", GetProposalErrorOkBtnEvent.class);
        assertTrue(machine.getState() instanceof SetDestinationAfterProposalState);

        // Replacing the token with "expired" keeps the same rider id, so the next request fails
        // authentication rather than finding no credentials at all.
        SessionManager.getInstance().saveCredentials(rider.id, "expired");
        // From the after-proposal state, moving the camera and confirming the dropoff sends a new
        // request with the saved token.
        dispatch(MapCameraIdleEvent.class, new LatLng(40.7580, -73.9855));
        dispatch(ClickSetDropoffEvent.class, null);
        answerError("Your session has expired. Please log in again.", GetProposalAuthErrorOkBtnEvent.class);
        assertTrue(machine.getState() instanceof NoAuthCredentialsState);
    }

    @Test
    public void aPickupOutsideTheServiceAreaIsRefusedAndOkReturnsToThePickup() {
        // Both points lie near Boston, outside the backend's service area, so the OK event leads
        // back to choosing the pickup.
        planTrip(new LatLng(42.3601, -71.0589), new LatLng(42.3736, -71.1097));
        answerError("Your pickup is outside the service area.", GetProposalResetOriginErrorOkBtnEvent.class);
        assertTrue(machine.getState() instanceof SetOriginAfterProposalState);
    }

    @Test
    public void aPickupTimeTheBackendNoLongerOffersShowsItsReasonAndOkReturnsToTheDropoff() {
        planTrip(new LatLng(40.7128, -74.0060), new LatLng(40.7580, -73.9855));
        // The schedule icon works only from the proposals list, so the test waits for the
        // successful reply first.
        BackendRule.waitFor(() -> machine.getState() instanceof ProposalsListState);
        dispatch(ClickScheduleIconEvent.class, null);
        // Timeslots load asynchronously after the icon click, and the pickup time is chosen only
        // once they are cached.
        BackendRule.waitFor(() -> !PreschedulingTimeslotsRepository.getInstance().getResponses().isEmpty());
        RideSchedule schedule = new RideSchedule();
        // A start one minute (60000 ms) from now is sent, and the backend answers that this time
        // is no longer available.
        schedule.setStartTime(new Date(System.currentTimeMillis() + 60000));
        dispatch(ClickSetPickupTimeEvent.class, schedule);
        // This is checked before waiting, since dispatching the chosen time moves the machine into
        // validation at once.
        assertTrue(machine.getState() instanceof RequestingValidatePrescheduledRideState);
        answerError("This pickup time is no longer available.", GetProposalErrorOkBtnEvent.class);
        assertTrue(machine.getState() instanceof SetDestinationAfterProposalState);
    }
}

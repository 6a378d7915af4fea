package via.rider.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Riders;
import mvvm.core.StateMachine;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.LoginRequest;
import via.rider.managers.SessionManager;
import via.rider.statemachine.events.idle.ClickSetDropoffEvent;
import via.rider.statemachine.events.idle.ClickSetPickupEvent;
import via.rider.statemachine.events.map.MapCameraIdleEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.ClickAcceptProposalEvent;
import via.rider.statemachine.events.proposal.ConfirmProposalEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.SelectProposalEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent;
import via.rider.statemachine.events.ride.RideHeartBeatEvent;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RidePayload;
import via.rider.statemachine.states.NoAuthCredentialsState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.proposal.ConfirmingProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.SearchingForDriverState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.testing.BackendRule;
import via.statemachine.Event;

/** The map's booking rules: pickup, dropoff, proposals priced by distance, booking, and the driver found by heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class MapStateMachineTest {
    @Rule
    public BackendRule server = new BackendRule();
    private final StateMachine machine = StateMachineProvider.getInstance();
    private Riders.Rider rider;

    @Before
    public void setUp() {
        rider = server.backend.riders.create("map@example.com", "secret1", "Maya", "Rider", "+15550100");
        new LoginRequest("map@example.com", "secret1", "device", "1.0", null, response ->
                SessionManager.getInstance().saveCredentials(response.getWhoAmI().getId(), response.getWhoAmI().getAuthToken()), null).send();
        BackendRule.waitFor(() -> SessionManager.getInstance().getCredentials().isPresent());
        machine.reset();
    }

    private void dispatch(Class<? extends Event> event, Object payload) {
        machine.dispatch(event, payload);
    }

    private void planTrip(LatLng dropoff) {
        dispatch(MapReadyEvent.class, new LatLng(40.7128, -74.0060));
        assertTrue(machine.getState() instanceof SetOriginState);
        dispatch(ClickSetPickupEvent.class, null);
        assertTrue(machine.getState() instanceof SetDestinationState);
        dispatch(MapCameraIdleEvent.class, dropoff);
        dispatch(ClickSetDropoffEvent.class, null);
    }

    @Test
    public void booksTheCheaperProposalAndFollowsTheRideUntilADriverAccepts() {
        planTrip(new LatLng(40.7580, -73.9855));
        BackendRule.waitFor(() -> machine.getState() instanceof ProposalsListState);
        ProposalStatePayload proposals = (ProposalStatePayload) machine.getState().getPayload();
        long shared = proposals.getProposals().get(0).getProposal().getPriceCents();
        assertEquals(Math.round(250 + 120 * 5.31), shared, 30);
        assertTrue(proposals.getProposals().get(1).getProposal().getPriceCents() > shared);

        dispatch(SelectProposalEvent.class, 0);
        dispatch(ClickAcceptProposalEvent.class, null);
        assertTrue(machine.getState() instanceof ConfirmingProposalState);
        dispatch(ConfirmProposalEvent.class, null);
        dispatch(PaymentNonceResponseEvent.class, null);
        BackendRule.waitFor(() -> machine.getState() instanceof SearchingForDriverState);

        AtomicInteger replies = new AtomicInteger();
        for (int i = 1; i <= 2; i++) {
            SessionManager.getInstance().sendHeartBeat(null, SessionManager.getInstance().getCredentials().get(), true, "device", null,
                    proposals.getSelectedProposalContainer().getProposal().getProposalId(), false, null, response -> {
                        replies.incrementAndGet();
                        dispatch(RideHeartBeatEvent.class, response);
                    }, error -> {
                    });
            int sent = i;
            BackendRule.waitFor(() -> replies.get() == sent);
            assertEquals(sent == 2, machine.getState() instanceof AcceptedState);
        }
        assertTrue(((RidePayload) machine.getState().getPayload()).getRideDetails().getDriverName().startsWith("Driver"));
    }

    @Test
    public void aFailedRequestShowsItsErrorAndOkReturnsToTheDropoffOrToTheLogin() {
        planTrip(new LatLng(40.71281, -74.00601));
        BackendRule.waitFor(() -> machine.getState() instanceof GetProposalShowBottomSheetErrorState);
        assertEquals("Pickup and dropoff are too close to each other.",
                ((ProposalStatePayload) machine.getState().getPayload()).getError().getMessage());
        assertEquals(GetProposalErrorOkBtnEvent.class, ((GetProposalShowBottomSheetErrorState) machine.getState()).getOkEvent());
        dispatch(GetProposalErrorOkBtnEvent.class, null);
        assertTrue(machine.getState() instanceof SetDestinationAfterProposalState);

        SessionManager.getInstance().saveCredentials(rider.id, "expired");
        dispatch(MapCameraIdleEvent.class, new LatLng(40.7580, -73.9855));
        dispatch(ClickSetDropoffEvent.class, null);
        BackendRule.waitFor(() -> machine.getState() instanceof GetProposalShowBottomSheetErrorState);
        assertEquals(GetProposalAuthErrorOkBtnEvent.class, ((GetProposalShowBottomSheetErrorState) machine.getState()).getOkEvent());
        dispatch(GetProposalAuthErrorOkBtnEvent.class, null);
        assertTrue(machine.getState() instanceof NoAuthCredentialsState);
    }
}

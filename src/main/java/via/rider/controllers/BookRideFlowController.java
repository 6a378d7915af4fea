/*
 * The constructor wires the three buttons, and each click dispatches an event class to the shared
 * state machine. The state machine decides the next state, and update then sets what shows for it.
 * update shows each booking button only in its own state. While riding it swaps the bottom button
 * row for the address view and enables the two ride buttons by state.
 */
package via.rider.controllers;

import android.view.View;
import android.widget.RelativeLayout;

import via.rider.components.CustomButton;
import via.rider.statemachine.StateMachineProvider;
import via.rider.statemachine.events.idle.ClickSetDropoffEvent;
import via.rider.statemachine.events.idle.ClickSetPickupEvent;
import via.rider.statemachine.events.proposal.ClickAcceptProposalEvent;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.viewmodel.LegacyMapViewModel;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The booking flow's buttons: set pickup, then set dropoff, then book the picked proposal; during a
 * ride, the ride's address and its buttons instead.
 */
public class BookRideFlowController {
    private final CustomButton setPickupButton;
    private final CustomButton setDropoffButton;
    private final CustomButton confirmButton;
    private final View addressView;
    private final View primaryView;
    private final View secondaryView;
    private final RelativeLayout bottomButtonsLayout;

    public BookRideFlowController(CustomButton setPickupButton, CustomButton setDropoffButton, CustomButton confirmButton,
                                  View addressView, View primaryView, View secondaryView, RelativeLayout bottomButtonsLayout) {
        this.setPickupButton = setPickupButton;
        this.setDropoffButton = setDropoffButton;
        this.confirmButton = confirmButton;
        this.addressView = addressView;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.bottomButtonsLayout = bottomButtonsLayout;
        // The buttons never change state themselves; they only dispatch events.
        setPickupButton.setOnClickListener(v -> dispatch(ClickSetPickupEvent.class));
        setDropoffButton.setOnClickListener(v -> dispatch(ClickSetDropoffEvent.class));
        confirmButton.setOnClickListener(v -> dispatch(ClickAcceptProposalEvent.class));
    }

    private static void dispatch(Class<? extends Event> event) {
        // Builds a new Event.Builder on each click and sends it to the StateMachineProvider
        // singleton.
        StateMachineProvider.getInstance().dispatch(new Event.Builder(event));
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void update(State state) {
        boolean riding = LegacyMapViewModel.isRiding(state);
        // The checks use instanceof, so subclasses of these states also show their button.
        show(setPickupButton, state instanceof SetOriginState);
        show(setDropoffButton, state instanceof SetDestinationState);
        show(confirmButton, state instanceof ProposalsListState);
        // The bottom row and the address view are always set opposite to each other, so exactly
        // one of them is visible.
        show(bottomButtonsLayout, !riding);
        show(addressView, riding);
        // The primary view is enabled only in AcceptedState, while the secondary view stays
        // enabled in every riding state, including on board.
        primaryView.setEnabled(state instanceof AcceptedState);
        secondaryView.setEnabled(riding);
    }
}

/*
 * Chooses the toolbar icon and what a click does from the current state's class alone. In menu
 * mode a click sends a view action to toggle the drawer; otherwise it dispatches
 * ClickActivityBackButtonEvent to the state machine.
 */
package via.rider.viewmodel;

import android.view.View;

import bubble.dan.R;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.proposal.ProposalState;

/** The map's toolbar: the menu while setting the pickup, back in later steps. */
public class ToolbarViewModel extends RiderViewModel {
    private boolean isMenu() {
        // Menu in SetOriginState and in any state that is neither idle nor a proposal state. Back
        // in the other idle states and in proposal states; for example, SetDestinationState gives
        // back.
        return getState() instanceof SetOriginState || !(getState() instanceof IdleState || getState() instanceof ProposalState);
    }

    public int getNavigationIcon() {
        return isMenu() ? R.drawable.ic_menu : R.drawable.ic_back_arrow;
    }

    public int getVisibility() {
        return View.VISIBLE;
    }

    public void onNavigationClick() {
        // Uses the same test as the icon, so a click always matches what is drawn.
        if (isMenu()) {
            sendViewAction("activity_toggle_drawer_action", null);
        } else {
            dispatch(ClickActivityBackButtonEvent.class, null);
        }
    }
}

package via.rider.controllers;

import android.view.View;

import via.rider.viewmodel.LegacyMapViewModel;
import via.statemachine.State;

/** The containers over (top) and under (bottom) the map: the top one while planning, the bottom one during a ride. */
public class ViewsContainerController {
    private final View top;
    private final View bottom;

    public ViewsContainerController(View top, View bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public void update(State state) {
        boolean riding = LegacyMapViewModel.isRiding(state);
        top.setVisibility(riding ? View.GONE : View.VISIBLE);
        bottom.setVisibility(riding ? View.VISIBLE : View.GONE);
    }
}

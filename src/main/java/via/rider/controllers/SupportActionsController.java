/*
 * Forwards a support request from the map to the map screen's listener, but only while the legacy
 * map view model does not report interaction as blocked. A blocked request is dropped and the
 * caller gets no feedback.
 */
package via.rider.controllers;

import via.rider.contracts.MapActivityListener;
import via.rider.viewmodel.LegacyMapViewModel;

/** Opens support from the map: blocked while the map is busy. */
public class SupportActionsController {
    private final MapActivityListener activity;
    private final LegacyMapViewModel legacyMapViewModel;

    public SupportActionsController(MapActivityListener activity, LegacyMapViewModel legacyMapViewModel) {
        this.activity = activity;
        this.legacyMapViewModel = legacyMapViewModel;
    }

    public void openSupport(String source) {
        // The first argument to the listener is null, and the caller's source goes through as
        // given.
        if (!legacyMapViewModel.isInteractionBlocked()) activity.onActionRequested(null, source, true);
    }
}

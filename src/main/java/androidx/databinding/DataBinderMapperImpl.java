/*
 * Picks the generated binding class for an inflated layout. The layout's resource id selects which
 * binding is built over the given view, and the component is handed to it so its instance adapters
 * are reachable. A layout with no binding here throws rather than returning null.
 */
package androidx.databinding;

import android.view.View;

import bubble.dan.R;
import via.rider.bindings.LayoutProposalsPreschedulingViewBinding;
import via.rider.bindings.PassengersSheetBinding;
import via.rider.bindings.PlanTripBottomSheetBinding;
import via.rider.bindings.ProposalsFragmentBinding;
import via.rider.bindings.ProposalsHeaderBinding;
import via.rider.bindings.ProposalsScrollBinding;
import via.rider.bindings.RideMapBindingImpl;

/** Maps the app's binding layouts to their binding classes, as the data-binding build step generates it. */
class DataBinderMapperImpl {
    /**
     * Each call builds a new binding object over the view; nothing is cached between calls.
     */
    static ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_map_new:
                return new RideMapBindingImpl(component, view);
            case R.layout.plan_trip_bottom_sheet:
                return new PlanTripBottomSheetBinding(component, view);
            case R.layout.passengers_sheet:
                return new PassengersSheetBinding(component, view);
            case R.layout.proposals_fragment:
                return new ProposalsFragmentBinding(component, view);
            case R.layout.layout_proposals_bottom_sheet:
                return new ProposalsScrollBinding(component, view);
            case R.layout.proposals_header:
                return new ProposalsHeaderBinding(component, view);
            case R.layout.layout_proposals_prescheduling_view:
                return new LayoutProposalsPreschedulingViewBinding(component, view);
            default:
                // The message names the layout by its resource name rather than its number, which
                // is resolved through the view's resources.
                throw new IllegalArgumentException("No binding for layout " + view.getResources().getResourceName(layoutId));
        }
    }
}

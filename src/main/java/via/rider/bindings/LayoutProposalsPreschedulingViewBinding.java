/*
 * Drives only the row's visibility from the bound prescheduling view model; the proposal argument
 * is never read.
 */
package via.rider.bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/** The schedule-for-later row of the proposals list (layout layout_proposals_prescheduling_view). */
public class LayoutProposalsPreschedulingViewBinding extends SimpleProposalsBinding {
    public LayoutProposalsPreschedulingViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    @Override
    protected void bind(ProposalViewModel proposal, PrescheduleViewModel preschedule) {
        // A null preschedule model hides the row; otherwise the value from
        // getPreschedulingViewVisibility is applied as is.
        getRoot().setVisibility(preschedule == null ? View.GONE : preschedule.getPreschedulingViewVisibility());
    }
}

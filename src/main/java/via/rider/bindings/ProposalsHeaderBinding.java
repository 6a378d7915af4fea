/*
 * Fills the header's single TextView with a plural string chosen by the number of proposals,
 * looking the TextView up by id on every bind.
 */
package via.rider.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import bubble.dan.R;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/** The proposals list's header (layout proposals_header): how many rides are offered. */
public class ProposalsHeaderBinding extends SimpleProposalsBinding {
    public ProposalsHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    @Override
    protected void bind(ProposalViewModel proposal, PrescheduleViewModel preschedule) {
        // A null proposal model counts as zero; the count both picks the plural form and fills its
        // number, so 3 proposals give the form for 3 with 3 inserted.
        int count = proposal == null ? 0 : proposal.getProposals().size();
        ((TextView) getRoot().findViewById(R.id.tvProposalsHeader)).setText(
                getRoot().getResources().getQuantityString(R.plurals.proposals_header, count, count));
    }
}

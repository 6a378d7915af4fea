/*
 * Base for simple proposals parts. It observes four slots: the two LiveData wrappers (0 and 1) and
 * the view models they currently hold (2 and 3). On any change it marks itself dirty and requests
 * a rebind, and executeBindings then calls bind with both current values. Subclasses supply only
 * bind; the setters, the dirty flag and the rebind cycle live here.
 */
package via.rider.bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * An included part of the proposals panel: whenever either view model (or the live data holding it)
 * changes, the part redraws from both.
 */
abstract class SimpleProposalsBinding extends ProposalsIncludeBinding {
    /**
     * Starts true so that the first pass runs; hasPendingBindings reports this flag.
     */
    private boolean dirty = true;

    SimpleProposalsBinding(DataBindingComponent bindingComponent, View root) {
        // Four local fields, matching the registrations below: 0 and 1 for the wrappers, 2 and 3
        // for their current values.
        super(bindingComponent, root, 4);
        setRootTag(root);
    }

    protected abstract void bind(ProposalViewModel proposal, PrescheduleViewModel preschedule);

    @Override
    public void setPrescheduleViewModel(MutableLiveData<PrescheduleViewModel> viewModel) {
        // The same wrapper instance again means no re-registration, no notification and no rebind.
        if (viewModel == prescheduleViewModel) return;
        updateLiveDataRegistration(0, viewModel);
        prescheduleViewModel = viewModel;
        notifyPropertyChanged(10);
        invalidateAll();
    }

    @Override
    public void setProposalViewModel(MutableLiveData<ProposalViewModel> viewModel) {
        if (viewModel == proposalViewModel) return;
        updateLiveDataRegistration(1, viewModel);
        proposalViewModel = viewModel;
        notifyPropertyChanged(11);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Either wrapper may be null or may hold null, and bind then receives null for that model,
        // so bind must accept nulls.
        PrescheduleViewModel preschedule = prescheduleViewModel == null ? null : prescheduleViewModel.getValue();
        ProposalViewModel proposal = proposalViewModel == null ? null : proposalViewModel.getValue();
        // These registrations are redone on every pass, before bind, so observation follows
        // whatever values the wrappers hold now; a new value posted into a wrapper is watched from
        // then on.
        updateRegistration(2, preschedule);
        updateRegistration(3, proposal);
        bind(proposal, preschedule);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only notifications with field id 0 mark the binding dirty; any other field id returns
        // false and is ignored.
        if (fieldId != 0) return false;
        dirty = true;
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable is settable by id; the view models come in only through the typed setters.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }
}

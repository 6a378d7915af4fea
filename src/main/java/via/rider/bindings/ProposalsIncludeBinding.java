/*
 * Base binding for an included proposals panel. It holds the LiveData wrappers of the proposal and
 * preschedule view models and hands them out read-only as LiveData. Subclasses implement the
 * setters, so they decide how a new wrapper is registered and how a rebind is triggered.
 */
package via.rider.bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/** A binding of the proposals panel: it shows the proposal and schedule view models. */
public abstract class ProposalsIncludeBinding extends ViewDataBinding {
    /**
     * Each wrapper is null until its setter runs, and the getters return it as is. Only the
     * setters below assign it, and SimpleProposalsBinding's setters ignore a wrapper identical to
     * the current one.
     */
    protected MutableLiveData<PrescheduleViewModel> prescheduleViewModel;
    protected MutableLiveData<ProposalViewModel> proposalViewModel;

    protected ProposalsIncludeBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public LiveData<PrescheduleViewModel> getPrescheduleViewModel() {
        return prescheduleViewModel;
    }

    public LiveData<ProposalViewModel> getProposalViewModel() {
        return proposalViewModel;
    }

    public abstract void setPrescheduleViewModel(MutableLiveData<PrescheduleViewModel> prescheduleViewModel);

    public abstract void setProposalViewModel(MutableLiveData<ProposalViewModel> proposalViewModel);
}

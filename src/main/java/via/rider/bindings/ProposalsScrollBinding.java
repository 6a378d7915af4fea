/*
 * Binds the scrollable proposals section. It forwards the preschedule and proposal LiveData
 * holders to two included bindings, a proposals header and a prescheduling view, and sets the
 * visibility of the scroll indicator and the proposals list from the proposal model. Setters and
 * observer callbacks set bits in dirtyFlags under a lock. executeBindings snapshots and clears
 * those bits, updates the model observers, pushes the holders to both includes and then runs both
 * includes' bindings. Four inverse listeners copy each include's view models back into this
 * binding's holders.
 */
package via.rider.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import bubble.dan.R;

import via.rider.components.map.PricingBreakdownView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

public class ProposalsScrollBinding extends ProposalsSubBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDED_LAYOUTS;

    @Nullable
    private static final SparseIntArray VIEW_IDS;


    /**
     * The header include is stored in this field; the prescheduling include is held by the base
     * class as prescheduleInclude.
     */
    @Nullable
    private final ProposalsHeaderBinding headerOld;
    /**
     * The previously installed inverse listeners, one per include and property. Each is passed as
     * the old value the next time listeners are set.
     */
    private InverseBindingListener proposalTimeListener;
    private InverseBindingListener prescheduleTimeListener;
    private InverseBindingListener headerPrescheduleTimeListener;
    private InverseBindingListener headerProposalTimeListener;
    /**
     * Copies headerOld's preschedule value into this binding's holder when the header reports
     * property 10; nothing is copied while no holder is set.
     */
    private ViewDataBinding.PropertyChangedInverseListener prescheduleChangeListener = new ViewDataBinding.PropertyChangedInverseListener(
            10) {
        @Override
        public void onChange() {
            LiveData<PrescheduleViewModel> liveData = headerOld.getPrescheduleViewModel();
            MutableLiveData<PrescheduleViewModel> liveDataViewModel = prescheduleViewModel;
            if (liveDataViewModel != null) {
                liveDataViewModel.setValue(liveData.getValue());
            }
        }
    };
    /**
     * Same as above, for headerOld's proposal value on property 11.
     */
    private ViewDataBinding.PropertyChangedInverseListener proposalChangeListener = new ViewDataBinding.PropertyChangedInverseListener(
            11) {
        @Override
        public void onChange() {
            LiveData<ProposalViewModel> liveData = headerOld.getProposalViewModel();
            MutableLiveData<ProposalViewModel> liveDataViewModel = proposalViewModel;
            if (liveDataViewModel != null) {
                liveDataViewModel.setValue(liveData.getValue());
            }
        }
    };
    /**
     * Watches prescheduleInclude, not headerOld. This listener copies its preschedule value on
     * property 10, and the next one copies its proposal value on property 11.
     */
    private ViewDataBinding.PropertyChangedInverseListener headerPrescheduleChangeListener = new ViewDataBinding.PropertyChangedInverseListener(
            10) {
        @Override
        public void onChange() {
            LiveData<PrescheduleViewModel> liveData = prescheduleInclude.getPrescheduleViewModel();
            MutableLiveData<PrescheduleViewModel> liveDataViewModel = prescheduleViewModel;
            if (liveDataViewModel != null) {
                liveDataViewModel.setValue(liveData.getValue());
            }
        }
    };
    private ViewDataBinding.PropertyChangedInverseListener headerProposalChangeListener = new ViewDataBinding.PropertyChangedInverseListener(
            11) {
        @Override
        public void onChange() {
            LiveData<ProposalViewModel> liveData = prescheduleInclude.getProposalViewModel();
            MutableLiveData<ProposalViewModel> liveDataViewModel = proposalViewModel;
            if (liveDataViewModel != null) {
                liveDataViewModel.setValue(liveData.getValue());
            }
        }
    };

    // Dirty Flags
    private long dirtyFlags = -1L;


    static {
        // Nine slots: the LinearLayout at index 1 hosts proposals_header at index 4 and
        // layout_proposals_prescheduling_view at index 5, and VIEW_IDS fills indices 6 to 8 by
        // resource id.
        INCLUDED_LAYOUTS = new ViewDataBinding.IncludedLayouts(9);
        INCLUDED_LAYOUTS.setIncludes(1,
                new String[]{"proposals_header", "layout_proposals_prescheduling_view"},
                new int[]{4, 5},
                new int[]{R.layout.proposals_header, R.layout.layout_proposals_prescheduling_view});
        VIEW_IDS = new android.util.SparseIntArray();
        VIEW_IDS.put(R.id.rlProposalsContainer, 6);
        VIEW_IDS.put(R.id.rvScrollIndicator, 7);
        VIEW_IDS.put(R.id.ivIndicator, 8);
    }

    /**
     * Maps the inflated layout into the nine-slot array once and passes it to the private
     * constructor.
     */
    public ProposalsScrollBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent,
                root,
                ViewDataBinding.mapBindings(bindingComponent, root, 9, INCLUDED_LAYOUTS, VIEW_IDS)
        );
    }

    private ProposalsScrollBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of local field ids, 0 to 4, that onFieldChange dispatches on.
        super(bindingComponent, root, 5, (RelativeLayout) bindings[0], (AppCompatImageButton) bindings[8],
                (LinearLayout) bindings[1], (PricingBreakdownView) bindings[3], (RelativeLayout) bindings[6],
                (RecyclerView) bindings[2], (RelativeLayout) bindings[7],
                (LayoutProposalsPreschedulingViewBinding) bindings[5]);
        rootLayout.setTag(null);
        headerLayout.setTag(null);
        headerOld = (ProposalsHeaderBinding) bindings[4];
        // Makes both includes children of this binding, so their rebinds go through it.
        setContainedBinding(headerOld);
        indicatorLayout.setTag(null);
        proposalsRecycler.setTag(null);
        setContainedBinding(prescheduleInclude);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Observes the holder in slot 3, sets 0x8, notifies property 10 for any parent inverse
     * listener, and requests a rebind.
     */
    @Override
    public void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModel) {
        updateLiveDataRegistration(3, prescheduleViewModel);
        super.prescheduleViewModel = prescheduleViewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Same sequence for the proposal holder: slot 4, bit 0x10 and property 11.
     */
    @Override
    public void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> proposalViewModel) {
        updateLiveDataRegistration(4, proposalViewModel);
        super.proposalViewModel = proposalViewModel;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Dirty bits: 0x1 is the preschedule model, 0x2 the prescheduling include, 0x4 the proposal
     * model, 0x8 the preschedule holder, 0x10 the proposal holder and 0x20 a full pass. For
     * example, setProposalViewModel sets 0x10, which meets masks 0x34 and 0x30. The proposal model
     * is re-read, both includes get the new holder and the two visibilities are reset, while the
     * preschedule blocks are skipped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MutableLiveData<PrescheduleViewModel> prescheduleViewModel = this.prescheduleViewModel;
        // Both visibilities default to 0, which is View.VISIBLE, when there is no proposal model.
        int proposalsListVisibility = 0;
        int indicatorVisibility = 0;
        ProposalViewModel proposalViewModel = null;
        MutableLiveData<ProposalViewModel> proposalViewModelLiveData = this.proposalViewModel;
        PrescheduleViewModel prescheduleViewModel1 = null;
        long dirtyFlags1 = dirtyFlags;
        // Only re-registers the observer on the current preschedule model; no view in this layout
        // reads its values.
        if ((dirtyFlags1 & 0x29L) != 0L) {
            if (prescheduleViewModel != null) {
                prescheduleViewModel1 = prescheduleViewModel.getValue();
            }
            updateRegistration(0, prescheduleViewModel1);
        }

        if ((dirtyFlags1 & 0x34L) != 0L) {
            if (proposalViewModelLiveData != null) {
                proposalViewModel = proposalViewModelLiveData.getValue();
            }
            updateRegistration(2, proposalViewModel);

            if (proposalViewModel != null) {
                indicatorVisibility = proposalViewModel.getIndicatorVisibility();
            }
            if (proposalViewModel != null) {
                proposalsListVisibility = proposalViewModel.getProposalsListVisibility();
            }
        }
        // Holders, not values, are forwarded, so both includes observe the same LiveData as this
        // binding.
        if ((dirtyFlags1 & 0x28L) != 0) {
            headerOld.setPrescheduleViewModel(prescheduleViewModel);
            prescheduleInclude.setPrescheduleViewModel(prescheduleViewModel);
        }
        // Installed only on a full pass. Each call swaps out the listener remembered from the
        // previous full pass, which is null the first time.
        if ((dirtyFlags1 & 0x20L) != 0) {
            ViewDataBinding.setBindingInverseListener(headerOld, prescheduleTimeListener, prescheduleChangeListener);
            ViewDataBinding.setBindingInverseListener(headerOld, proposalTimeListener, proposalChangeListener);
            ViewDataBinding.setBindingInverseListener(prescheduleInclude, headerPrescheduleTimeListener, headerPrescheduleChangeListener);
            ViewDataBinding.setBindingInverseListener(prescheduleInclude, headerProposalTimeListener, headerProposalChangeListener);
        }
        if ((dirtyFlags1 & 0x30L) != 0L) {
            headerOld.setProposalViewModel(proposalViewModelLiveData);
            prescheduleInclude.setProposalViewModel(proposalViewModelLiveData);
        }
        if ((dirtyFlags1 & 0x34L) != 0L) {
            this.indicatorLayout.setVisibility(indicatorVisibility);
            this.proposalsRecycler.setVisibility(proposalsListVisibility);
        }
        // Remembered so that the next full pass replaces exactly these instances.
        if ((dirtyFlags1 & 0x20L) != 0L) {
            prescheduleTimeListener = prescheduleChangeListener;
            proposalTimeListener = proposalChangeListener;
            headerPrescheduleTimeListener = headerPrescheduleChangeListener;
            headerProposalTimeListener = headerProposalChangeListener;
        }
        // Runs both includes' pending bindings within this pass, the header first.
        executeBindingsOn(headerOld);
        executeBindingsOn(prescheduleInclude);
    }

    /**
     * Reports pending work if this binding or either include has bindings left to run.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (headerOld.hasPendingBindings()) {
            return true;
        }
        if (prescheduleInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites the flags with 0x20, which is present in every mask, and invalidates both
     * includes before requesting a single rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x20L;
        }
        headerOld.invalidateAll();
        prescheduleInclude.invalidateAll();
        requestRebind();
    }

    /**
     * Maps an observer slot to its handler, and a true result schedules a rebind. Slot 1 belongs
     * to the prescheduling include.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onPrescheduleModelChanged((PrescheduleViewModel) object, fieldId);
            }
            case 1: {
                return onHeaderBindingChanged((LayoutProposalsPreschedulingViewBinding) object, fieldId);
            }
            case 2: {
                return onProposalModelChanged((ProposalViewModel) object, fieldId);
            }
            case 3: {
                return onPreschedulingLiveDataChanged((MutableLiveData<PrescheduleViewModel>) object, fieldId);
            }
            case 4: {
                return onProposalLiveDataChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
            }
        }
        return false;
    }

    /**
     * Each handler reacts only to fieldId 0 and otherwise returns false. This one sets 0x2, and
     * the pass that follows still runs both includes' bindings.
     */
    private boolean onHeaderBindingChanged(LayoutProposalsPreschedulingViewBinding ProposalsHeader, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }


    /**
     * A preschedule model change sets 0x1, which only mask 0x29 contains.
     */
    private boolean onPrescheduleModelChanged(PrescheduleViewModel prescheduleViewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * A proposal holder value change sets 0x10, the same bit the setter uses.
     */
    private boolean onProposalLiveDataChanged(MutableLiveData<ProposalViewModel> proposalViewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }


    /**
     * A preschedule holder value change sets 0x8, which falls in masks 0x29 and 0x28.
     */
    private boolean onPreschedulingLiveDataChanged(MutableLiveData<PrescheduleViewModel> prescheduleViewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }


    /**
     * A proposal model change sets 0x4, which is in 0x34 only. The views are refreshed, but the
     * includes are not handed the holder again.
     */
    private boolean onProposalModelChanged(ProposalViewModel proposalViewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Gives both includes the same lifecycle owner for their LiveData observers.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerOld.setLifecycleOwner(lifecycleOwner);
        prescheduleInclude.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Accepts only ids 10 and 11; any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (10 == variableId) {
            setPrescheduleViewModel((MutableLiveData<PrescheduleViewModel>) variable);
        } else if (11 == variableId) {
            setProposalViewModel((MutableLiveData<via.rider.viewmodel.ProposalViewModel>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}

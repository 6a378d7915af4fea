/*
 * Binds the proposals screen layout to two LiveData-held view models, one for prescheduling and
 * one for proposals, and pushes their getter values into buttons, headers and container views.
 * Setters and observer callbacks set bits in a shared dirtyFlags mask under a lock and then
 * request a rebind. executeBindings later snapshots and clears that mask and updates only the
 * views whose mask bits are set. Both LiveData holders are also handed to the included
 * bottom-sheet binding, and inverse listeners copy that binding's view models back into this
 * binding's holders. Clicks reach the models through small listener objects that are reused and
 * rebound to the current model on each pass.
 */
package via.rider.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import bubble.dan.R;

import via.rider.binding.adapters.ViewBindingAdapters;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.map.ProposalSpinnerView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.ProposalZoomType;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.infra.utils.Optional;

public class ProposalsFragmentBinding extends ProposalsBindingBase {

    /**
     * Include metadata and the id map are filled once in the static block and passed to
     * mapBindings by the public constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDED_LAYOUTS;

    @Nullable
    private static final SparseIntArray VIEW_IDS;
    /**
     * Listener objects are created lazily in executeBindings and then reused; each pass only
     * rebinds them to the current model.
     */
    private ProposalClickListener proposalClickHandler;
    private ProposalDetailsClickListener proposalDetailsHandler;
    private PrescheduleClickListener preschedulingClickHandler;
    private PrescheduleDetailsClickListener preschedulingDetailsHandler;

    @NonNull
    private final RelativeLayout rootView;
    /**
     * The last inverse listeners installed on the included binding. executeBindings passes them as
     * the old value to setBindingInverseListener so the new listener replaces them, then stores
     * the new ones here.
     */
    private InverseBindingListener proposalTimeListener;
    private InverseBindingListener preschedulingTimeListener;
    /**
     * Fires when the included binding reports a change to property 10 and copies its preschedule
     * LiveData value into this binding's holder, so the two holders stay in step. Nothing is
     * copied while this binding has no holder set.
     */
    private ViewDataBinding.PropertyChangedInverseListener preschedulingChangeListener = new ViewDataBinding.PropertyChangedInverseListener(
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
    /**
     * Same as the listener above, but for property 11 and the proposal view model.
     */
    private ViewDataBinding.PropertyChangedInverseListener proposalChangeListener = new ViewDataBinding.PropertyChangedInverseListener(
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

    /**
     * Routes a click to the proposal model's schedule icon handler. bind returns null when the
     * model is null, so the view's listener is cleared instead of keeping a listener with no
     * target.
     */
    public static class ProposalClickListener implements View.OnClickListener {
        private ProposalViewModel value;

        public ProposalClickListener bind(ProposalViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onScheduleIconClick(arg0);
        }
    }

    /**
     * Same pattern as above; clicks go to onAcceptButtonClick, and this listener is attached to
     * the accept button.
     */
    public static class ProposalDetailsClickListener implements View.OnClickListener {
        private ProposalViewModel value;

        public ProposalDetailsClickListener bind(ProposalViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onAcceptButtonClick(arg0);
        }
    }

    /**
     * Attached to the primary button; clicks go to the preschedule model's onPrimaryButtonClick.
     */
    public static class PrescheduleClickListener implements View.OnClickListener {
        private PrescheduleViewModel value;

        public PrescheduleClickListener bind(PrescheduleViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onPrimaryButtonClick(arg0);
        }
    }

    /**
     * Attached to the confirm button, although that button's text and visibility come from the
     * proposal model rather than the preschedule model.
     */
    public static class PrescheduleDetailsClickListener implements View.OnClickListener {
        private PrescheduleViewModel value;

        public PrescheduleDetailsClickListener bind(PrescheduleViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onConfirmButtonClick(arg0);
        }
    }


    static {
        // Thirty binding slots: index 0 is the root, 16 is the included bottom sheet, and 17 to 29
        // are filled from VIEW_IDS.
        INCLUDED_LAYOUTS = new ViewDataBinding.IncludedLayouts(30);
        // The view at index 6, the CoordinatorLayout, hosts layout_proposals_bottom_sheet, whose
        // binding is stored at index 16.
        INCLUDED_LAYOUTS.setIncludes(6,
                new String[]{"layout_proposals_bottom_sheet"},
                new int[]{16},
                new int[]{R.layout.layout_proposals_bottom_sheet});
        // Views located by their resource id rather than by a binding tag; they are stored at
        // indices 17 to 29.
        VIEW_IDS = new android.util.SparseIntArray();
        VIEW_IDS.put(R.id.llSelectFirstProposal, 17);
        VIEW_IDS.put(R.id.proposalsBottomPlaceholder, 18);
        VIEW_IDS.put(R.id.rlAnimationContainer, 19);
        VIEW_IDS.put(R.id.bookingDetailsView, 20);
        VIEW_IDS.put(R.id.extraPassengersView, 21);
        VIEW_IDS.put(R.id.llBottomView, 22);
        VIEW_IDS.put(R.id.ivSchedule, 23);
        VIEW_IDS.put(R.id.tvScheduleHeader, 24);
        VIEW_IDS.put(R.id.rlSchedulerBtnProgress, 25);
        VIEW_IDS.put(R.id.ivSchedulerSpinner, 26);
        VIEW_IDS.put(R.id.rlProposalButtonsContainer, 27);
        VIEW_IDS.put(R.id.progress_layout_proposal, 28);
        VIEW_IDS.put(R.id.mapMarkerLoaderProposal, 29);
    }

    /**
     * Maps every view of the inflated layout into the 30-slot array once, then hands that array to
     * the private constructor.
     */
    public ProposalsFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent,
                root,
                ViewDataBinding.mapBindings(bindingComponent, root, 30, INCLUDED_LAYOUTS, VIEW_IDS)
        );
    }

    private ProposalsFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of local observable field ids, 0 to 4, that onFieldChange dispatches
        // on.
        super(bindingComponent, root, 5, (BookingDetailsView) bindings[20], (CustomButton) bindings[13],
                (ProposalZoomButton) bindings[1], (CustomButton) bindings[10], (CoordinatorLayout) bindings[6],
                (ExtraPassengersView) bindings[21], (FrameLayout) bindings[14], (ImageView) bindings[23],
                (ImageView) bindings[26], (ProposalsSubBindingBase) bindings[16], (LinearLayout) bindings[22],
                (LinearLayout) bindings[3], (LinearLayout) bindings[17], (ImageView) bindings[29],
                (RelativeLayout) bindings[28], (ProposalProfilePaymentView) bindings[8], (View) bindings[15],
                (ProposalSpinnerView) bindings[2], (View) bindings[18], (ProposalPreschedulingView) bindings[5],
                (RelativeLayout) bindings[19], (RelativeLayout) bindings[7], (RelativeLayout) bindings[27],
                (RelativeLayout) bindings[25], (RelativeLayout) bindings[9], (CustomButton) bindings[12],
                (CustomButton) bindings[11], (CustomTextView) bindings[4], (CustomTextView) bindings[24]);
        // Clearing the tags removes the markers mapBindings used to find these views, so later tag
        // reads on them see null.
        confirmButton.setTag(null);
        proposalZoomButton.setTag(null);
        acceptButton.setTag(null);
        extraPassengersView.setTag(null);
        bookingDetailsView.setTag(null);
        // Makes the included bottom-sheet binding a child of this one, so its rebind requests go
        // through this binding.
        setContainedBinding(prescheduleInclude);
        bottomView.setTag(null);
        rootView = (RelativeLayout) bindings[0];
        rootView.setTag(null);
        spinnerView.setTag(null);
        profilePayment.setTag(null);
        pricingBreakdown.setTag(null);
        preschedulingView.setTag(null);
        headerContainer.setTag(null);
        scheduleButton.setTag(null);
        primaryButton.setTag(null);
        scheduleIcon.setTag(null);
        scheduleHeader.setTag(null);
        // Links the root view to this binding. invalidateAll then marks everything dirty, so the
        // first pass sets every view.
        setRootTag(root);
        invalidateAll();
    }


    public void setApiError(@Nullable Optional<APIError> apiErrorLiveData) {

    }

    /**
     * Swaps the observed LiveData in slot 0 so that later value changes arrive in onFieldChange
     * case 0. It then sets bit 0x1 and notifies property 10, so a parent's inverse listener can
     * copy the new holder.
     */
    @Override
    public void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModel) {
        updateLiveDataRegistration(0, prescheduleViewModel);
        super.prescheduleViewModel = prescheduleViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Same sequence for the proposal holder: observer slot 1, bit 0x2 and property 11.
     */
    @Override
    public void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> proposalViewModel) {
        updateLiveDataRegistration(1, proposalViewModel);
        super.proposalViewModel = proposalViewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Dirty bits: 0x1 is the preschedule holder, 0x2 the proposal holder, 0x4 the preschedule
     * model, 0x8 the proposal model, 0x10 the bottom-sheet binding and 0x40 a full invalidation.
     * Mask 0x45 recomputes preschedule values and mask 0x4a recomputes proposal values. For
     * example, a new proposal value sets 0x2, which meets 0x4a and 0x42 but not 0x45, so only
     * proposal-driven views and the include's proposal holder are touched. Flags are read and
     * cleared under the lock, so a change that lands mid-pass sets a fresh bit and schedules
     * another pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // These defaults apply when a model is null: visibilities 0, which is View.VISIBLE, null
        // texts, false flags and alpha 0. With no proposal value, for instance, the accept and
        // primary buttons stay visible but get alpha 0 on SDK 11 or later.
        ProposalViewModel proposalViewModel = null;
        MutableLiveData<PrescheduleViewModel> prescheduleViewModel = this.prescheduleViewModel;
        MutableLiveData<ProposalViewModel> proposalViewModelLiveData = this.proposalViewModel;
        PrescheduleViewModel prescheduleViewModel1 = null;
        int primaryButtonVisibility = 0;
        int preschedulingViewVisibility = 0;
        PrescheduleClickListener primaryButtonClickListener = null;
        PrescheduleDetailsClickListener confirmButtonClickListener = null;
        String primaryButtonText = null;
        int profilePaymentVisibility = 0;
        int headerContainerVisibility = 0;
        boolean primaryButtonEnabled = false;
        int acceptButtonVisibility = 0;
        ProposalClickListener scheduleIconClickListener = null;
        boolean acceptButtonEnabled = false;
        String acceptButtonText = null;
        int pricingBreakdownVisibility = 0;
        int bookingDetailsVisibility = 0;
        int spinnerViewVisibility = 0;
        float primaryButtonAlpha = 0.0f;
        ProposalDetailsClickListener acceptButtonClickListener = null;
        int scheduleIconVisibility = 0;
        int bottomViewVisibility = 0;
        boolean primaryButtonTextActive = false;
        int confirmButtonVisibility = 0;
        int scheduleButtonVisibility = 0;
        int zoomButtonVisibility = 0;
        String scheduleHeaderText = null;
        int spinnerState = 0;
        String confirmButtonText = null;
        int extraPassengersVisibility = 0;
        ProposalZoomType proposalZoomType = null;
        float acceptButtonAlpha = 0.0f;
        int scheduleColor = 0;
        long dirtyFlags1 = dirtyFlags;
        // Mask 0x45 matches the preschedule holder, the preschedule model, or a full pass.
        if ((dirtyFlags1 & 0x45L) != 0L) {
            if (prescheduleViewModel != null) {
                prescheduleViewModel1 = prescheduleViewModel.getValue();
            }
            // Moves the model observer in slot 2 to the holder's current value. Passing null drops
            // the old observer, so a replaced model no longer triggers passes.
            updateRegistration(2, prescheduleViewModel1);

            if (prescheduleViewModel1 != null) {
                primaryButtonVisibility = prescheduleViewModel1.getPrimaryButtonVisibility();
            }
            if (prescheduleViewModel1 != null) {
                preschedulingViewVisibility = prescheduleViewModel1.getPreschedulingViewVisibility();
            }
            // Listeners are bound only when the model is non-null; otherwise the locals stay null
            // and the buttons lose their click listeners.
            if (prescheduleViewModel1 != null) {
                if (preschedulingClickHandler == null) {
                    preschedulingClickHandler = new PrescheduleClickListener();
                }
                primaryButtonClickListener = preschedulingClickHandler.bind(prescheduleViewModel1);
                if (preschedulingDetailsHandler == null) {
                    preschedulingDetailsHandler = new PrescheduleDetailsClickListener();
                }
                confirmButtonClickListener =
                        preschedulingDetailsHandler.bind(prescheduleViewModel1);
            }
            if (prescheduleViewModel1 != null) {
                primaryButtonText = prescheduleViewModel1.getPrimaryButtonText();
            }
        }
        // Mask 0x4a matches the proposal holder, the proposal model, or a full pass.
        if ((dirtyFlags1 & 0x4aL) != 0L) {
            if ((dirtyFlags1 & 0x4aL) != 0L) {
                if (proposalViewModelLiveData != null) {
                    proposalViewModel = proposalViewModelLiveData.getValue();
                }
                // Same observer swap as above, for the proposal model in slot 3.
                updateRegistration(3, proposalViewModel);

                if (proposalViewModel != null) {
                    profilePaymentVisibility = proposalViewModel.getProfilePaymentVisibility();
                }
                if (proposalViewModel != null) {
                    headerContainerVisibility = proposalViewModel.getHeaderContainerVisibility();
                }
                if (proposalViewModel != null) {
                    primaryButtonEnabled = proposalViewModel.isPrimaryButtonEnabled();
                }
                if (proposalViewModel != null) {
                    acceptButtonVisibility = proposalViewModel.getAcceptButtonVisibility();
                }
                if ((dirtyFlags1 & 0x4aL) != 0L) {
                    if (proposalViewModel != null) {
                        if (proposalClickHandler == null) {
                            proposalClickHandler = new ProposalClickListener();
                        }
                        scheduleIconClickListener = proposalClickHandler.bind(proposalViewModel);
                    }
                }
                if (proposalViewModel != null) {
                    acceptButtonEnabled = proposalViewModel.isAcceptButtonEnabled();
                }
                if (proposalViewModel != null) {
                    acceptButtonText = proposalViewModel.getAcceptButtonText();
                }
                if (proposalViewModel != null) {
                    pricingBreakdownVisibility = proposalViewModel.getPricingBreakdownVisibility();
                }
                if (proposalViewModel != null) {
                    bookingDetailsVisibility = proposalViewModel.getBookingDetailsVisibility();
                }
                if (proposalViewModel != null) {
                    spinnerViewVisibility = proposalViewModel.getSpinnerViewVisibility();
                }
                if (proposalViewModel != null) {
                    primaryButtonAlpha = proposalViewModel.getPrimaryButtonAlpha();
                }
                if ((dirtyFlags1 & 0x4aL) != 0L) {
                    if (proposalViewModel != null) {
                        if (proposalDetailsHandler == null) {
                            proposalDetailsHandler = new ProposalDetailsClickListener();
                        }
                        acceptButtonClickListener = proposalDetailsHandler.bind(proposalViewModel);
                    }
                }
                if (proposalViewModel != null) {
                    scheduleIconVisibility = proposalViewModel.getScheduleIconVisibility();
                }
                if (proposalViewModel != null) {
                    bottomViewVisibility = proposalViewModel.getBottomViewVisibility();
                }
                if (proposalViewModel != null) {
                    primaryButtonTextActive = proposalViewModel.isPrimaryButtonTextActive();
                }
                if (proposalViewModel != null) {
                    confirmButtonVisibility = proposalViewModel.getConfirmButtonVisibility();
                }
                if (proposalViewModel != null) {
                    scheduleButtonVisibility = proposalViewModel.getScheduleButtonVisibility();
                }
                if (proposalViewModel != null) {
                    zoomButtonVisibility = proposalViewModel.getZoomButtonVisibility();
                }
                if (proposalViewModel != null) {
                    scheduleHeaderText = proposalViewModel.getScheduleHeaderText();
                }
                if (proposalViewModel != null) {
                    spinnerState = proposalViewModel.getSpinnerState();
                }
                if (proposalViewModel != null) {
                    confirmButtonText = proposalViewModel.getConfirmButtonText();
                }
                if (proposalViewModel != null) {
                    extraPassengersVisibility = proposalViewModel.getExtraPassengersVisibility();
                }
                if (proposalViewModel != null) {
                    proposalZoomType = proposalViewModel.getProposalZoomType();
                }
                if (proposalViewModel != null) {
                    acceptButtonAlpha = proposalViewModel.getAcceptButtonAlpha();
                }
            }
            if ((dirtyFlags1 & 0x4aL) != 0L) {
                dirtyFlags |= primaryButtonTextActive ? 0x100L : 0x80L;
            }
            // Sets the primary button's text colour. It uses colorProposalButtonText when the
            // proposal model reports active text, and map_button_disabled otherwise, including
            // when no proposal model is set.
            if (primaryButtonTextActive) {
                scheduleColor = ViewDataBinding.getColorFromResource(primaryButton, R.color.colorProposalButtonText);
            } else {
                scheduleColor = ViewDataBinding.getColorFromResource(primaryButton, R.color.map_button_disabled);
            }
        }
        // Preschedule-driven settings: the primary button's listener, text and visibility, and the
        // confirm button's listener, all come from the preschedule model.
        if ((dirtyFlags1 & 0x45L) != 0L) {
            this.confirmButton.setOnClickListener(confirmButtonClickListener);
            this.preschedulingView.setVisibility(preschedulingViewVisibility);
            this.primaryButton.setOnClickListener(primaryButtonClickListener);
            TextViewBindingAdapter.setText(this.primaryButton, primaryButtonText);
            this.primaryButton.setVisibility(primaryButtonVisibility);
        }
        // Proposal-driven settings: the confirm button's text and visibility, and the primary
        // button's enabled state, colour and alpha, come from the proposal model. Each of those
        // two buttons therefore mixes values from both models.
        if ((dirtyFlags1 & 0x4aL) != 0L) {
            TextViewBindingAdapter.setText(this.confirmButton, confirmButtonText);
            this.confirmButton.setVisibility(confirmButtonVisibility);
            this.proposalZoomButton.setVisibility(zoomButtonVisibility);
            this.proposalZoomButton.setProposalZoomType(proposalZoomType);
            this.acceptButton.setEnabled(acceptButtonEnabled);
            this.acceptButton.setOnClickListener(acceptButtonClickListener);
            TextViewBindingAdapter.setText(this.acceptButton, acceptButtonText);
            this.acceptButton.setVisibility(acceptButtonVisibility);
            this.extraPassengersView.setVisibility(extraPassengersVisibility);
            this.bookingDetailsView.setVisibility(bookingDetailsVisibility);
            this.bottomView.setVisibility(bottomViewVisibility);
            this.spinnerView.setVisibility(spinnerViewVisibility);
            // Applied after the plain visibility call, using the schedule button's visibility
            // value instead of the spinner's own.
            ViewBindingAdapters.bindScheduleVisibility(this.spinnerView, scheduleButtonVisibility);
            this.profilePayment.setVisibility(profilePaymentVisibility);
            this.pricingBreakdown.setVisibility(pricingBreakdownVisibility);
            this.pricingBreakdown.setSpinnerState(spinnerState);
            this.headerContainer.setVisibility(headerContainerVisibility);
            this.scheduleButton.setVisibility(scheduleButtonVisibility);
            this.primaryButton.setEnabled(primaryButtonEnabled);
            this.primaryButton.setTextColor(scheduleColor);
            this.scheduleIcon.setOnClickListener(scheduleIconClickListener);
            this.scheduleIcon.setVisibility(scheduleIconVisibility);
            TextViewBindingAdapter.setText(this.scheduleHeader, scheduleHeaderText);
            // setAlpha exists from API 11, so builds below that skip the alpha values.
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.acceptButton.setAlpha(acceptButtonAlpha);
                this.primaryButton.setAlpha(primaryButtonAlpha);
            }
        }
        // The holder itself, not its value, is forwarded, so the include observes the same
        // LiveData. Mask 0x41 means the holder was replaced or a full pass is running.
        if ((dirtyFlags1 & 0x41L) != 0L) {
            this.prescheduleInclude.setPrescheduleViewModel(prescheduleViewModel);
        }
        // Inverse listeners are installed only on a full pass. The previous listener, null the
        // first time, is passed in so it can be swapped out.
        if ((dirtyFlags1 & 0x40L) != 0) {
            ViewDataBinding.setBindingInverseListener(this.prescheduleInclude, preschedulingTimeListener, preschedulingChangeListener);
            ViewDataBinding.setBindingInverseListener(this.prescheduleInclude, proposalTimeListener, proposalChangeListener);
        }
        if ((dirtyFlags1 & 0x42L) != 0L) {
            this.prescheduleInclude.setProposalViewModel(proposalViewModelLiveData);
        }
        // Remembered after installation so that the next full pass replaces these same instances.
        if ((dirtyFlags1 & 0x40L) != 0) {
            preschedulingTimeListener = preschedulingChangeListener;
            proposalTimeListener = proposalChangeListener;
        }
        // Runs the include's pending bindings now, so the bottom sheet and this layout change in
        // the same pass.
        executeBindingsOn(prescheduleInclude);
    }

    /**
     * Reports pending work if this binding has dirty bits or the bottom-sheet include has pending
     * bindings of its own.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (prescheduleInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the flags to 0x40 rather than ORing it in. Every mask in executeBindings contains 0x40,
     * so the next pass recomputes every view; the include is invalidated as well.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x40L;
        }
        prescheduleInclude.invalidateAll();
        requestRebind();
    }

    /**
     * Called when an observed object reports a change. The slot number picks the handler, and a
     * true result schedules a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onPreschedulingLiveDataChanged((MutableLiveData<PrescheduleViewModel>) object, fieldId);
            }
            case 1: {
                return onProposalLiveDataChanged((MutableLiveData<ProposalViewModel>) object, fieldId);
            }
            case 2: {
                return onPrescheduleModelChanged((PrescheduleViewModel) object, fieldId);
            }
            case 3: {
                return onProposalModelChanged((ProposalViewModel) object, fieldId);
            }
            case 4: {
                return onBottomSheetChanged((ProposalsSubBindingBase) object, fieldId);
            }
        }
        return false;
    }

    /**
     * Each handler counts only fieldId 0 as a change; other property ids return false and leave
     * the flags untouched. This one sets 0x10 for the bottom-sheet binding.
     */
    private boolean onBottomSheetChanged(ProposalsSubBindingBase ProposalsSubBindingBase, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }


    /**
     * A preschedule model change sets 0x4, which mask 0x45 picks up on the next pass.
     */
    private boolean onPrescheduleModelChanged(PrescheduleViewModel prescheduleViewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * A proposal holder value change sets 0x2, the same bit setProposalViewModel uses, so the
     * model is re-read and the holder is forwarded again.
     */
    private boolean onProposalLiveDataChanged(MutableLiveData<ProposalViewModel> proposalViewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }


    /**
     * A preschedule holder value change sets 0x1, which falls in masks 0x45 and 0x41.
     */
    private boolean onPreschedulingLiveDataChanged(MutableLiveData<PrescheduleViewModel> prescheduleViewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }


    /**
     * A proposal model change sets 0x8, which is in 0x4a but not 0x42, so the include is not
     * handed the holder again.
     */
    private boolean onProposalModelChanged(ProposalViewModel proposalViewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Passes the owner to the include too, so LiveData observers in both bindings follow the same
     * lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        prescheduleInclude.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Variable ids 10 and 11 go to the LiveData setters and 9 goes to setApiError. Any other id
     * returns false, telling the caller this layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (10 == variableId) {
            setPrescheduleViewModel((MutableLiveData<PrescheduleViewModel>) variable);
        } else if (11 == variableId) {
            setProposalViewModel((MutableLiveData<ProposalViewModel>) variable);
        } else if (9 == variableId) {
            setApiError((Optional<APIError>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}

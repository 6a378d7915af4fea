/*
 * Connects the ride map layout's views to twelve LiveData-wrapped view models: nine are stored and
 * bound, and three (tracking, status, preschedule) are accepted and ignored. Each setter registers
 * an observer on its LiveData, stores it, sets a dirty bit and requests a rebind. onFieldChange
 * sets further bits when a registered LiveData or the view model inside it reports a whole-object
 * change, and invalidateAll sets bit 0x400000 to force everything. executeBindings takes and
 * clears the flags under a lock, reads only the view models whose bits are set, re-registers those
 * inner objects and pushes visibilities, offsets, icons and the LiveData objects into the child
 * views. In the other direction, inverse listeners copy a child view's own view-model value back
 * into the binding's LiveData.
 */
package via.rider.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.binding.adapters.ViaBindingComponent;
import via.rider.binding.adapters.ViewBindingAdapters;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.LockableScrollView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.components.map.IdleBottomButtonsView;
import via.rider.components.map.InRideView;
import via.rider.components.map.InterModalTopView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.model.RecentExpenseCode;
import via.rider.refactoring.components.AddressBottomView;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.EmailVerificationWarningViewNew;
import via.rider.refactoring.components.FloatingPinView;
import via.rider.refactoring.components.ImmediatePrebookingShadowView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.refactoring.components.ToolbarViewNew;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.BannerViewModel;
import via.rider.viewmodel.BottomViewModel;
import via.rider.viewmodel.MapViewModel;
import via.rider.viewmodel.MarkersViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.RideViewModel;
import via.rider.viewmodel.SheetViewModel;
import via.rider.viewmodel.StateViewModel;
import via.rider.viewmodel.StatusViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.TrackingViewModel;

/**
 * Binds views and view models for the ride map screen.
 */
public class RideMapBindingImpl extends ViewDataBindingBase {

    /**
     * No included layout carries its own binding, so mapBindings receives null for that argument.
     */
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    /**
     * Gives, for a view's resource id, its slot in the array built by mapBindings. Slots 15 to 34
     * come from here; slot 0 is the root, and slots 1 to 14 hold views whose tags the constructor
     * clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // views without bindings, mapped to their index in the bindings array
    static {
        // Each id is paired with a fixed slot that the private constructor casts back. For
        // example, drawerLayout lands in slot 15 and is read as the ViaDrawerLayout argument.
        // Changing a number here without changing the matching cast hands the superclass the wrong
        // view or throws ClassCastException.
        sViewsWithIds.put(bubble.dan.R.id.drawerLayout, 15);
        sViewsWithIds.put(bubble.dan.R.id.rlMain, 16);
        sViewsWithIds.put(bubble.dan.R.id.svNotResizable, 17);
        sViewsWithIds.put(bubble.dan.R.id.rlMapContainer, 18);
        sViewsWithIds.put(bubble.dan.R.id.rlCustomMapContainer, 19);
        sViewsWithIds.put(bubble.dan.R.id.infoWindowTalkBack, 20);
        sViewsWithIds.put(bubble.dan.R.id.shadowBottom, 21);
        sViewsWithIds.put(bubble.dan.R.id.rlInfoViewsContainer, 22);
        sViewsWithIds.put(bubble.dan.R.id.ivWfrSupportCenterBtn, 23);
        sViewsWithIds.put(bubble.dan.R.id.ivLegacyCurrentLocation, 24);
        sViewsWithIds.put(bubble.dan.R.id.mapShadow, 25);
        sViewsWithIds.put(bubble.dan.R.id.rideFlowLayout, 26);
        sViewsWithIds.put(bubble.dan.R.id.accepted_proposal_layout, 27);
        sViewsWithIds.put(bubble.dan.R.id.rlResizableView, 28);
        sViewsWithIds.put(bubble.dan.R.id.spread_the_love_layout, 29);
        sViewsWithIds.put(bubble.dan.R.id.inter_modal_top_view, 30);
        sViewsWithIds.put(bubble.dan.R.id.toolbarContainer, 31);
        sViewsWithIds.put(bubble.dan.R.id.toolbar, 32);
        sViewsWithIds.put(bubble.dan.R.id.bsGenericBottomSheet, 33);
        sViewsWithIds.put(bubble.dan.R.id.rlSimpleProgress, 34);
    }

    /**
     * Holds slot 0 of the bindings array. It is kept in this class because the superclass
     * constructor receives only the other 34 views.
     */
    @NonNull
    private final FrameLayout rootView;

    // listeners
    private InverseBindingListener mMapInverseListener = new InverseBindingListener() {
        // Runs when addressBottomView reports that its view model attribute changed. It copies the
        // value of that view's LiveData into mMapViewModel, so the binding's LiveData follows what
        // the view holds.
        @Override
        public void onChange() {
            // MapViewModel viewModel
            LiveData viewModelLiveData = addressBottomView.getViewModelLiveData();

            // With no map LiveData set there is nowhere to copy to, and the change is dropped.
            // LiveData.setValue must be called on the main thread, so this listener relies on
            // being fired there.
            if(mMapViewModel != null) {
                mMapViewModel.setValue((MapViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * Uses the same copy-back pattern, from bottomPanelView into mBottomViewModel.
     */
    private InverseBindingListener mBottomInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // BottomViewModel viewModel
            LiveData viewModelLiveData = bottomPanelView.getViewModelLiveData();

            if(mBottomViewModel != null){
                mBottomViewModel.setValue((BottomViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * Copies mapView's booking markers value into mMarkersViewModel. Unlike the others, it reads
     * getBookingMarkersViewModel and is attached through the map view binding interface.
     */
    private InverseBindingListener mMarkersInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // MarkersViewModel markersViewModel
            LiveData viewModelLiveData = mapView.getBookingMarkersViewModel();

            if(mMarkersViewModel != null){
                mMarkersViewModel.setValue((MarkersViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * Copies floatingPinView's view model into mBannerViewModel.
     */
    private InverseBindingListener mBannerInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // BannerViewModel bannerViewModel
            LiveData viewModelLiveData = floatingPinView.getViewModelLiveData();

            if(mBannerViewModel != null) {
                mBannerViewModel.setValue((BannerViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * Copies proposalView's view model into mProposalViewModel.
     */
    private InverseBindingListener mProposalInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // ProposalViewModel proposalViewModel
            LiveData viewModelLiveData = proposalView.getViewModelLiveData();

            if(mProposalViewModel != null) {
                mProposalViewModel.setValue((ProposalViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * A second writer to mMapViewModel, fed by emailVerificationWarningView. Whichever of this
     * listener and mMapInverseListener runs last decides the stored value.
     */
    private InverseBindingListener mMapSecondaryInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // MapViewModel viewModel
            LiveData viewModelLiveData = emailVerificationWarningView.getViewModelLiveData();

            if(mMapViewModel != null){
                mMapViewModel.setValue((MapViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * Copies tripSupportButton's view model into mSheetViewModel.
     */
    private InverseBindingListener mSheetInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // SheetViewModel sheetViewModel
            LiveData viewModelLiveData = tripSupportButton.getViewModelLiveData();

            if(mSheetViewModel != null) {
                mSheetViewModel.setValue((SheetViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * Copies ticketView's view model into mStateViewModel.
     */
    private InverseBindingListener mStateInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // StateViewModel stateViewModel
            LiveData viewModelLiveData = ticketView.getViewModelLiveData();

            if(mStateViewModel != null) {
                mStateViewModel.setValue((StateViewModel) viewModelLiveData.getValue());
            }
        }
    };
    /**
     * Copies toolbarView's view model into mToolbarViewModel.
     */
    private InverseBindingListener mToolbarInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // ToolbarViewModel toolbarViewModel
            LiveData viewModelLiveData = toolbarView.getViewModelLiveData();

            if(mToolbarViewModel != null){
                mToolbarViewModel.setValue((ToolbarViewModel) viewModelLiveData.getValue());
            }
        }
    };

    /**
     * Ignores its argument: no field, registration or dirty bit changes. setVariable with id 8
     * still returns true without any effect on the views.
     */
    @Override
    public void setTrackingViewModel(@Nullable MutableLiveData<TrackingViewModel> viewModel) {
        // do nothing
    }
    /**
     * Ignores its argument in the same way, so setVariable id 12 has no effect on the views.
     */
    @Override
    public void setStatusViewModel(@Nullable MutableLiveData<StatusViewModel> viewModel) {
        // do nothing
    }
    /**
     * Ignores its argument in the same way, so setVariable id 10 has no effect on the views.
     */
    @Override
    public void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> viewModel) {
        // do nothing
    }

    // Dirty flag
    private long mDirtyFlags = -1L;

    // constructor
    public RideMapBindingImpl(@Nullable DataBindingComponent bindingComponent,
                              @NonNull View root) {
        // mapBindings fills a 35-slot array (indices 0 to 34) from the inflated root, using
        // sViewsWithIds for slots 15 to 34. The private constructor then unpacks that array.
        this(bindingComponent,
                root,
                ViewDataBinding.mapBindings(bindingComponent,
                        root,35,
                        includedLayouts,
                        sViewsWithIds));
    }

    /**
     * Each of the 35 slots is read exactly once: slot 0 becomes rootView and the other 34 go to
     * the superclass.
     */
    private RideMapBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 22 is the number of local observable ids. It matches cases 0 to 21 in onFieldChange
        // and the registration ids used in executeBindings and the setters. The view casts must
        // follow the superclass parameter order exactly.
        super(bindingComponent,
                root,
                22,
                (AcceptedProposalView) bindings[27],
                (AddressBottomView) bindings[12],
                (IdleBottomButtonsView) bindings[7],
                (GenericBottomSheetView) bindings[33],
                (CustomMapView) bindings[1],
                (FloatingPinView) bindings[2],
                (ProposalViewNew) bindings[8],
                (ViaDrawerLayout) bindings[15],
                (EmailVerificationWarningViewNew) bindings[11],
                (ExpenseCodeMandatoryViewNew) bindings[9],
                (ImmediatePrebookingShadowView) bindings[3],
                (View) bindings[20],
                (InterModalTopView) bindings[30],
                (CurrentLocationButton) bindings[6],
                (CurrentLocationButton) bindings[24],
                (ImageView) bindings[23],
                (View) bindings[25],
                (RelativeLayout) bindings[26],
                (MapWrapperLayout) bindings[19],
                (RelativeLayout) bindings[22],
                (RelativeLayout) bindings[16],
                (RelativeLayout) bindings[18],
                (RelativeLayout) bindings[28],
                (RelativeLayout) bindings[34],
                (RelativeLayout) bindings[13],
                (RelativeLayout) bindings[14],
                (View) bindings[21],
                (InRideView) bindings[29],
                (TripSupportButtonNew) bindings[5],
                (LockableScrollView) bindings[17],
                (TicketToggleButtonNew) bindings[4],
                (ToolbarView) bindings[32],
                (FrameLayout) bindings[31],
                (ToolbarViewNew) bindings[10]);

        // Stops construction when no binding component was supplied. executeBindings dereferences
        // mBindingComponent for animated visibility and for attaching inverse listeners.
        ensureBindingComponentIsNotNull(ViaBindingComponent.class);

        // Clears the tags on the bound views, and below on the root, before setRootTag attaches
        // this binding to the root.
        this.addressBottomView.setTag(null);
        this.bottomPanelView.setTag(null);
        this.mapView.setTag(null);
        this.floatingPinView.setTag(null);
        this.proposalView.setTag(null);
        this.emailVerificationWarningView.setTag(null);
        this.expenseCodeMandatoryView.setTag(null);
        this.prebookingShadowView.setTag(null);
        this.locationButton.setTag(null);
        // The root is assigned only after super returns, because it is not one of the superclass
        // parameters.
        this.rootView = (FrameLayout) bindings[0];
        this.rootView.setTag(null);
        this.rideLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.tripSupportButton.setTag(null);
        this.ticketView.setTag(null);
        this.toolbarView.setTag(null);

        // Stores this binding on the root view so that it can be looked up from the view later.
        setRootTag(root);
        // mDirtyFlags starts at -1L (all bits set) from its initializer. This call replaces that
        // with the single full-rebind bit and schedules the first executeBindings.
        invalidateAll();
    }

    /**
     * Invalidate all bindings
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing discards any bits already set. That is sufficient
            // because bit 0x400000 is part of every mask tested in executeBindings.
            mDirtyFlags = 0x400000L;
        }

        // invalidate each variable
        requestRebind();
    }


    /**
     * Run the bindings tasks
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;

        synchronized (this) {
            // Reading and clearing the flags in one locked step means a change that arrives during
            // this pass sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        // data variables
        MutableLiveData<BannerViewModel> bannerLiveData = mBannerViewModel;
        // Fields are read once into locals, so the whole pass uses the LiveData references that
        // were present when it started.
        MutableLiveData<ProposalViewModel> proposalLiveData = mProposalViewModel;
        MutableLiveData<StateViewModel> stateLiveData = mStateViewModel;
        MutableLiveData<MarkersViewModel> markersLiveData = mMarkersViewModel;
        MutableLiveData<SheetViewModel> sheetLiveData = mSheetViewModel;
        MutableLiveData<BottomViewModel> bottomLiveData = mBottomViewModel;
        LiveData rideLiveData = mRideViewModel;
        MutableLiveData<ToolbarViewModel> toolbarLiveData = mToolbarViewModel;
        MutableLiveData<MapViewModel> mapLiveData = mMapViewModel;
        // Stays null unless the map block below runs. It is only applied under the same mapFlags
        // condition.
        AnimatedVisibility mapVisibility = null;

        // banner view model
        if ((dirtyFlags & 0x500004L) != 0L) {
            // Re-registers the banner object held inside the LiveData under local id 20, so a
            // replaced value is the one observed. When the LiveData or its value is null, id 20 is
            // left unobserved.
            updateRegistration(20, bannerLiveData != null ? bannerLiveData.getValue() : null);
        }

        // proposal view model
        long proposalFlags = dirtyFlags & 0x400808L;
        // These defaults of 0 apply when the proposal LiveData or its value is null. 0 is
        // View.VISIBLE, so in that case the proposal, expense code and prebooking shadow views are
        // shown.
        int prebookingShadowVisibility = 0;
        ProposalViewNew.ProposalTimerAction proposalTimerAction = null;
        RecentExpenseCode recentExpenseCode = null;
        int expenseCodeVisibility = 0;
        int proposalVisibility = 0;
        // Runs on a full rebind (0x400000), a whole-object proposal change (0x800) or a new
        // proposal LiveData (0x8). For example, setProposalViewModel sets 0x8, and 0x8 & 0x400808
        // is non-zero.
        if (proposalFlags != 0L) {
            ProposalViewModel proposalViewModel =
                    proposalLiveData != null ? proposalLiveData.getValue() : null;
            // Local id 11 routes to onProposalChanged, whose bit 0x800 brings control back into
            // proposalFlags.
            updateRegistration(11, proposalViewModel);
            if (proposalViewModel != null) {
                prebookingShadowVisibility = proposalViewModel.getPrebookingShadowVisibility();
                proposalTimerAction = proposalViewModel.getProposalTimerAction();
                recentExpenseCode = proposalViewModel.getRecentExpenseCode();
                expenseCodeVisibility = proposalViewModel.getExpenseCodeVisibility();
                proposalVisibility = proposalViewModel.getProposalVisibility();
            }
        }

        // state view model
        long stateFlags = dirtyFlags & 0x444010L;
        // stateFlags covers a full rebind, a new state LiveData (0x10), a whole state object
        // change (0x4000) and a change of the nested AnimatedVisibility LiveData (0x40000).
        AnimatedVisibility stateVisibility = null;
        int ticketToggleVisibility = 0;
        if (stateFlags != 0L) {
            StateViewModel stateViewModel = stateLiveData != null ? stateLiveData.getValue() : null;
            // The state object is observed under id 14 and its AnimatedVisibility LiveData
            // separately under id 18, so a change in either one leads back to this block.
            updateRegistration(14, stateViewModel);
            LiveData stateVisibilityLiveData =
                    stateViewModel != null ? stateViewModel.getAnimatedVisibility() : null;
            updateLiveDataRegistration(18, stateVisibilityLiveData);
            stateVisibility = stateVisibilityLiveData != null
                    ? (AnimatedVisibility) stateVisibilityLiveData.getValue() : null;
            // The ticket visibility uses the narrower mask 0x404010, which lacks 0x40000. When
            // only the nested visibility LiveData fires, dirtyFlags is 0x40000 and 0x40000 &
            // 0x404010 is 0. The ticket view then keeps its visibility while the location button
            // still animates.
            if ((dirtyFlags & 0x404010L) != 0L && stateViewModel != null) {
                ticketToggleVisibility = stateViewModel.getVisibility();
            }
        }

        // markers view model
        if ((dirtyFlags & 0x600020L) != 0L) {
            // Re-registers the markers object under id 21. Its bit 0x200000 appears only in this
            // mask, so it drives registration and no view update.
            updateRegistration(21, markersLiveData != null ? markersLiveData.getValue() : null);
        }

        // sheet view model
        if ((dirtyFlags & 0x400440L) != 0L) {
            // Re-registers the sheet object under id 10. Its bit 0x400 appears only in this mask
            // and updates no view.
            updateRegistration(10, sheetLiveData != null ? sheetLiveData.getValue() : null);
        }

        // bottom view model
        long bottomFlags = dirtyFlags & 0x400081L;
        int bottomVisibility = 0;
        if (bottomFlags != 0L) {
            BottomViewModel bottomViewModel = bottomLiveData != null ? bottomLiveData.getValue() : null;
            // Id 0 routes to onBottomChanged and bit 0x1, the object bit included in bottomFlags.
            updateRegistration(0, bottomViewModel);
            if (bottomViewModel != null) {
                bottomVisibility = bottomViewModel.getVisibility();
            }
        }

        // ride view model
        long rideFlags = dirtyFlags & 0x402100L;
        int rideLayoutOffset = 0;
        if (rideFlags != 0L) {
            // mRideViewModel is a raw LiveData, so its value is cast to RideViewModel here.
            RideViewModel rideViewModel =
                    rideLiveData != null ? (RideViewModel) rideLiveData.getValue() : null;
            updateRegistration(13, rideViewModel);
            if (rideViewModel != null) {
                // The offset stays 0 when no ride view model is present, and that 0 is still
                // passed to setLayoutOffset below.
                rideLayoutOffset = rideViewModel.getLayoutOffset();
            }
        }

        // toolbar view model
        long toolbarFlags = dirtyFlags & 0x408200L;
        int toolbarNavigationIcon = 0;
        int toolbarVisibility = 0;
        if (toolbarFlags != 0L) {
            // Both toolbar values default to 0. With no toolbar view model, the toolbar is set
            // VISIBLE and setNavigationIcon receives 0.
            ToolbarViewModel toolbarViewModel =
                    toolbarLiveData != null ? toolbarLiveData.getValue() : null;
            updateRegistration(15, toolbarViewModel);
            if (toolbarViewModel != null) {
                toolbarNavigationIcon = toolbarViewModel.getNavigationIcon();
                toolbarVisibility = toolbarViewModel.getVisibility();
            }
        }

        // map view model
        long mapFlags = dirtyFlags & 0x4a0000L;
        if (mapFlags != 0L) {
            MapViewModel mapViewModel = mapLiveData != null ? mapLiveData.getValue() : null;
            // Id 19 routes to onMapChanged and bit 0x80000, which is inside mapFlags (0x4a0000).
            updateRegistration(19, mapViewModel);
            if (mapViewModel != null) {
                mapVisibility = mapViewModel.getAnimatedVisibility();
            }
        }

        // set up bindings
        if (mapFlags != 0L){
            // Applied whenever mapFlags is set. mapVisibility is null when the map LiveData or its
            // value is null, and that null is passed to the adapter unchanged.
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.addressBottomView, mapVisibility);
        }
        // Only a new map LiveData (0x20000) or a full rebind hands the LiveData object itself to
        // the two views. A whole-object change inside the map view model (0x80000) is not in this
        // mask.
        if ((dirtyFlags & 0x420000L) != 0L){
            this.addressBottomView.setViewModel(mapLiveData);
            this.emailVerificationWarningView.setViewModel(mapLiveData);
        }
        // Inverse listeners are attached only on a full rebind, which first happens through the
        // constructor's invalidateAll. Ordinary passes do not attach them again.
        if ((dirtyFlags & 0x400000L) != 0L){
            // bind inverse adaptor
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.addressBottomView, mMapInverseListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.bottomPanelView, mBottomInverseListener);
            // The map view goes through its own binding interface and the booking markers
            // attribute, not the generic view model attribute.
            this.mBindingComponent.getMapViewBindingInterface().setBookingMarkersViewModelAttrChanged(this.mapView, mMarkersInverseListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.floatingPinView, mBannerInverseListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.proposalView, mProposalInverseListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.emailVerificationWarningView, mMapSecondaryInverseListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.tripSupportButton, mSheetInverseListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.ticketView, mStateInverseListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.toolbarView, mToolbarInverseListener);
        }
        if (bottomFlags != 0L){
            // Applied on the same bits that computed bottomVisibility, so a missing bottom view
            // model shows the panel (0 is VISIBLE).
            this.bottomPanelView.setVisibility(bottomVisibility);
        }
        // Only a new bottom LiveData or a full rebind passes the LiveData to the panel. The object
        // bit 0x1 is not in this mask.
        if ((dirtyFlags & 0x400080L) != 0L){
            this.bottomPanelView.setViewModel(bottomLiveData);
        }
        if ((dirtyFlags & 0x400020L) != 0L){
            this.mBindingComponent.getMapViewBindingInterface().setBookingMarkersViewModel(this.mapView, markersLiveData);
        }
        if ((dirtyFlags & 0x400004L) != 0L){
            this.floatingPinView.setViewModel(bannerLiveData);
        }
        // All five proposal-derived values are applied together, including a null timer action and
        // a null expense code when no proposal view model is present.
        if (proposalFlags != 0L){
            this.proposalView.setVisibility(proposalVisibility);
            this.proposalView.setProposalTimerAction(proposalTimerAction);
            this.expenseCodeMandatoryView.setVisibility(expenseCodeVisibility);
            // The expense code is applied through a static adapter rather than a setter on the
            // view.
            ViewBindingAdapters.setRecentExpenseCode(this.expenseCodeMandatoryView, recentExpenseCode);
            this.prebookingShadowView.setVisibility(prebookingShadowVisibility);
        }
        // The same proposal LiveData is given to both the proposal view and the expense code view.
        if ((dirtyFlags & 0x400008L) != 0L){
            this.proposalView.setViewModel(proposalLiveData);
            this.expenseCodeMandatoryView.setViewModel(proposalLiveData);
        }
        if (stateFlags != 0L){
            // stateVisibility is null when the state view model or its visibility LiveData is
            // missing.
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.locationButton, stateVisibility);
        }
        if (rideFlags != 0L){
            // Uses a static adapter to apply the ride offset to rideLayout, including the default
            // 0.
            ViewBindingAdapters.setLayoutOffset(this.rideLayout, rideLayoutOffset);
        }
        if ((dirtyFlags & 0x400040L) != 0L){
            this.tripSupportButton.setViewModel(sheetLiveData);
        }
        // See the narrower mask above: a change of the nested visibility LiveData alone does not
        // reach this line.
        if ((dirtyFlags & 0x404010L) != 0L){
            this.ticketView.setVisibility(ticketToggleVisibility);
        }
        if ((dirtyFlags & 0x400010L) != 0L){
            this.ticketView.setViewModel(stateLiveData);
        }
        // Visibility and navigation icon are applied together from the same toolbar values.
        if (toolbarFlags != 0L){
            this.toolbarView.setVisibility(toolbarVisibility);
            ViewBindingAdapters.setNavigationIcon(this.toolbarView, toolbarNavigationIcon);
        }
        // Only a new toolbar LiveData or a full rebind passes the LiveData to the toolbar view.
        if ((dirtyFlags & 0x400200L) != 0L){
            this.toolbarView.setViewModel(toolbarLiveData);
        }
    }

    /**
     * @return {@code true} if at least one binding has pending updates.
     */
    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the setters and handlers use. Any non-zero value
        // counts as pending, including the initial -1L.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the bindings that depend on a changed observable as dirty.
     *
     * @param localFieldId local field id
     * @param object changed observable
     * @param fieldId changed property id
     *
     * @return {@code true} if the change marked bindings as dirty
     */
    @Override
    protected boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration or updateLiveDataRegistration. Ids 1
        // to 9, 12, 16, 17 and 18 are LiveData containers; ids 0, 10, 11, 13, 14, 15, 19, 20 and
        // 21 are view model objects. Each case sets the bit 1L shifted left by its id, e.g. id 17
        // sets 0x20000.
        switch (localFieldId){

            case 0:
                return onBottomChanged((BottomViewModel) object, fieldId);

            case 1:
                return onPrescheduleLiveDataChanged(
                        (MutableLiveData<PrescheduleViewModel>)object, fieldId);

            case 2:
                return onBannerLiveDataChanged(
                        (MutableLiveData<BannerViewModel>)object, fieldId);

            case 3:
                return onProposalLiveDataChanged(
                        (MutableLiveData<ProposalViewModel>)object, fieldId);

            case 4:
                return onStateLiveDataChanged(
                        (MutableLiveData<StateViewModel>)object, fieldId);

            case 5:
                return onMarkersLiveDataChanged(
                        (MutableLiveData<MarkersViewModel>)object, fieldId);

            case 6:
                return onSheetLiveDataChanged(
                        (MutableLiveData<SheetViewModel>)object, fieldId);

            case 7:
                return onBottomLiveDataChanged(
                        (MutableLiveData<BottomViewModel>)object, fieldId);

            case 8:
                return onRideLiveDataChanged(
                        (MutableLiveData<RideViewModel>)object, fieldId);

            case 9:
                return onToolbarLiveDataChanged(
                        (MutableLiveData<ToolbarViewModel>)object, fieldId);

            case 10:
                return onSheetChanged((SheetViewModel) object, fieldId);

            case 11:
                return onProposalChanged((ProposalViewModel) object, fieldId);

            case 12:
                return onTrackingLiveDataChanged(
                        (MutableLiveData<TrackingViewModel>)object, fieldId);

            case 13:
                return onRideChanged((RideViewModel) object, fieldId);

            case 14:
                return onStateChanged((StateViewModel) object, fieldId);

            case 15:
                return onToolbarChanged((ToolbarViewModel) object, fieldId);

            case 16:
                return onStatusLiveDataChanged(
                        (MutableLiveData<StatusViewModel>)object, fieldId);

            case 17:
                return onMapLiveDataChanged((MutableLiveData<MapViewModel>)object, fieldId);

            case 18:
                return onVisibilityLiveDataChanged(
                        (MutableLiveData<AnimatedVisibility>) object, fieldId);

            case 19:
                return onMapChanged((MapViewModel) object, fieldId);

            case 20:
                return onBannerChanged((BannerViewModel) object, fieldId);

            case 21:
                return onMarkersChanged((MarkersViewModel) object, fieldId);
        }
        // Ids outside 0 to 21 mark nothing and report no change.
        return false;
    }

    /**
     * This method maps each variable name with corresponding setter
     *
     * @param variableId variable field id.
     * @param object object to set.
     *
     * @return {@code true} for valid id type
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        // variableId values are binding variable ids, not local field ids. For example, the map
        // variable is id 1 here but uses local id 17 and bit 0x20000 in its setter. Ids 0, 9 and
        // any id above 13 are not handled and return false.
        boolean variableSet = true;
        if(10 == variableId){
            setPrescheduleViewModel((MutableLiveData<PrescheduleViewModel>)object);
        } else if (3 == variableId){
            setBannerViewModel((MutableLiveData<BannerViewModel>)object);
        } else if (11 == variableId){
            setProposalViewModel((MutableLiveData<ProposalViewModel>)object);
        } else if (6 == variableId){
            setStateViewModel((MutableLiveData<StateViewModel>)object);
        } else if (2 == variableId){
            setMarkersViewModel((MutableLiveData<MarkersViewModel>)object);
        } else if (7 == variableId){
            setSheetViewModel((MutableLiveData<SheetViewModel>)object);
        } else if (5 == variableId){
            setBottomViewModel((MutableLiveData<BottomViewModel>)object);
        } else if (4 == variableId){
            setRideViewModel((MutableLiveData<RideViewModel>)object);
        } else if (13 == variableId){
            setToolbarViewModel((MutableLiveData<ToolbarViewModel>)object);
        } else if (8 == variableId){
            setTrackingViewModel((MutableLiveData<TrackingViewModel>)object);
        } else if (12 == variableId){
            setStatusViewModel((MutableLiveData<StatusViewModel>)object);
        } else if (1 == variableId){
            setMapViewModel((MutableLiveData<MapViewModel>)object);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    // Methods to mark bindings dirty on change; field id 0 means all properties changed
    private boolean onBottomChanged(BottomViewModel viewModel, int fieldId) {
        // Any non-zero fieldId, meaning a single named property changed, returns false and leaves
        // the views as they are. The same rule holds for every handler below.
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }
    private boolean onPrescheduleLiveDataChanged(
            MutableLiveData<PrescheduleViewModel> viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }
    private boolean onBannerLiveDataChanged(
            MutableLiveData<BannerViewModel> viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }
    private boolean onProposalLiveDataChanged(
            MutableLiveData<ProposalViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }
    private boolean onStateLiveDataChanged(
            MutableLiveData<StateViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onMarkersLiveDataChanged(
            MutableLiveData<MarkersViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onSheetLiveDataChanged(
            MutableLiveData<SheetViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onBottomLiveDataChanged(
            MutableLiveData<BottomViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onRideLiveDataChanged(
            MutableLiveData<RideViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onToolbarLiveDataChanged(
            MutableLiveData<ToolbarViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400 is tested only in the sheet mask, which re-registers the sheet object; no view is
     * updated from it.
     */
    private boolean onSheetChanged(SheetViewModel viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800 feeds proposalFlags, so all five proposal-derived values are recomputed and
     * applied.
     */
    private boolean onProposalChanged(ProposalViewModel viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onTrackingLiveDataChanged(
            MutableLiveData<TrackingViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000 feeds rideFlags, so the ride layout offset is re-read and applied.
     */
    private boolean onRideChanged(RideViewModel viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4000 is in both stateFlags and the ticket mask, so the location button animation and
     * the ticket visibility are refreshed together.
     */
    private boolean onStateChanged(StateViewModel viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8000 feeds toolbarFlags, so toolbar visibility and navigation icon are re-read.
     */
    private boolean onToolbarChanged(ToolbarViewModel viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onStatusLiveDataChanged(
            MutableLiveData<StatusViewModel> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onMapLiveDataChanged(
            MutableLiveData<MapViewModel> viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40000 is tested only by stateFlags, so it refreshes the location button animation
     * alone.
     */
    private boolean onVisibilityLiveDataChanged(
            MutableLiveData<AnimatedVisibility> viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80000 lies in mapFlags only. A whole-object map change recomputes the animated
     * visibility but does not pass the LiveData to the views again.
     */
    private boolean onMapChanged(MapViewModel viewModel, int fieldId) {
        if(fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100000 is tested only in the banner mask, which re-registers the banner object.
     */
    private boolean onBannerChanged(BannerViewModel viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200000 is tested only in the markers mask, which re-registers the markers object.
     */
    private boolean onMarkersChanged(MarkersViewModel viewModel, int fieldId) {
        if (fieldId == 0){
            synchronized (this){
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /* Set and update livedata variables */
    /**
     * Set up Map view model.
     *
     * @param mapViewModel mapViewModel
     */
    @Override
    public void setMapViewModel(@Nullable MutableLiveData<MapViewModel> mapViewModel){
        // Moves the id 17 observer from the previous LiveData to this one before replacing the
        // field. The dirty bit is then set under the lock and a rebind is requested.
        updateLiveDataRegistration(17, mapViewModel);
        this.mMapViewModel = mapViewModel;
        synchronized (this){
            // 0x20000 matches both the map block (0x4a0000) and the view model hand-off
            // (0x420000). A new map LiveData therefore re-registers its MapViewModel under id 19
            // and is passed to addressBottomView and emailVerificationWarningView.
            mDirtyFlags |= 0x20000L;
        }
        // Notifies observers of this binding with variable id 1, not local id 17.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Set up Bottom view model.
     *
     * @param bottomViewModel bottom view model
     */
    @Override
    public void setBottomViewModel(@Nullable MutableLiveData<BottomViewModel> bottomViewModel){
        // Bottom uses variable id 5, local id 7 and bit 0x80. That bit drives both bottomFlags and
        // the bottomPanelView hand-off.
        updateLiveDataRegistration(7, bottomViewModel);
        this.mBottomViewModel = bottomViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x80L;

        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Set up Markers view model.
     *
     * @param markersViewModel markers view model
     */
    @Override
    public void setMarkersViewModel(@Nullable
                                            MutableLiveData<MarkersViewModel> markersViewModel){
        // Markers uses variable id 2, local id 5 and bit 0x20. That bit drives the markers
        // re-registration and the mapView hand-off.
        updateLiveDataRegistration(5, markersViewModel);
        this.mMarkersViewModel = markersViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Set up Banner view model.
     *
     * @param bannerViewModel banner view model
     */
    @Override
    public void setBannerViewModel(@Nullable MutableLiveData<BannerViewModel> bannerViewModel){
        // Banner uses variable id 3, local id 2 and bit 0x4. That bit drives the banner
        // re-registration and the floatingPinView hand-off.
        updateLiveDataRegistration(2, bannerViewModel);
        this.mBannerViewModel = bannerViewModel;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Set up Proposal Model.
     *
     * @param proposalViewModel proposal view model
     */
    @Override
    public void setProposalViewModel(@Nullable
                                             MutableLiveData<ProposalViewModel> proposalViewModel){
        // Proposal uses variable id 11, local id 3 and bit 0x8. That bit drives proposalFlags and
        // the hand-off to the proposal and expense code views.
        updateLiveDataRegistration(3, proposalViewModel);
        this.mProposalViewModel = proposalViewModel;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    /**
     * Set up State view model.
     *
     * @param stateViewModel state view model
     */
    @Override
    public void setStateViewModel(@Nullable MutableLiveData<StateViewModel> stateViewModel){
        // State uses variable id 6, local id 4 and bit 0x10. That bit is in stateFlags, the ticket
        // visibility mask and the ticketView hand-off.
        updateLiveDataRegistration(4, stateViewModel);
        this.mStateViewModel = stateViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * Set up Sheet view model.
     *
     * @param sheetViewModel sheet view model
     */
    @Override
    public void setSheetViewModel(@Nullable
                                          MutableLiveData<SheetViewModel> sheetViewModel){
        // Sheet uses variable id 7, local id 6 and bit 0x40. That bit drives the sheet
        // re-registration and the tripSupportButton hand-off.
        updateLiveDataRegistration(6, sheetViewModel);
        this.mSheetViewModel = sheetViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * Set up ride view model.
     *
     * @param rideViewModel ride view model
     */
    @Override
    public void setRideViewModel(@Nullable MutableLiveData<RideViewModel> rideViewModel){
        // Ride uses variable id 4, local id 8 and bit 0x100, which drives rideFlags. The field is
        // a raw LiveData, so executeBindings casts its value.
        updateLiveDataRegistration(8, rideViewModel);
        this.mRideViewModel = rideViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Set up Toolbar view model.
     *
     * @param toolbarViewModel toolbar view model
     */
    @Override
    public void setToolbarViewModel(@Nullable
                                            MutableLiveData<ToolbarViewModel> toolbarViewModel){
        // Toolbar uses variable id 13, local id 9 and bit 0x200. That bit drives toolbarFlags and
        // the toolbarView hand-off.
        updateLiveDataRegistration(9, toolbarViewModel);
        this.mToolbarViewModel = toolbarViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

}

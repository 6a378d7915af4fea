/*
 * Base of the map screen's binding. It holds final references to the screen's views, passed in
 * once by a concrete subclass's constructor, and the LiveData wrappers of the view models the
 * screen shows. Each view model arrives through an abstract setter that the subclass implements,
 * so observing and rebinding happen there. Nine wrappers are kept here as protected fields, and
 * four of them can be read back through getters. This class never touches the views itself.
 */
package via.rider.bindings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.LockableScrollView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.IdleBottomButtonsView;
import via.rider.components.map.InRideView;
import via.rider.components.map.InterModalTopView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.refactoring.components.AddressBottomView;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.EmailVerificationWarningViewNew;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.refactoring.components.FloatingPinView;
import via.rider.refactoring.components.ImmediatePrebookingShadowView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.refactoring.components.ToolbarViewNew;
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

/** The map screen's binding (layout activity_map_new): its views and the view models they show. */
public abstract class ViewDataBindingBase extends ViewDataBinding {
    /**
     * Every view field is final and is assigned once in the constructor from the parameter of the
     * same name, so the references never change for the life of the binding.
     */
    public final AcceptedProposalView acceptedProposalView;
    public final AddressBottomView addressBottomView;
    public final IdleBottomButtonsView bottomPanelView;
    /**
     * A GenericBottomSheetView: content passed to showContent replaces whatever it held, and null
     * hides the sheet.
     */
    public final GenericBottomSheetView bottomSheetView;
    public final CustomMapView mapView;
    public final FloatingPinView floatingPinView;
    public final ProposalViewNew proposalView;
    public final ViaDrawerLayout drawerLayout;
    public final EmailVerificationWarningViewNew emailVerificationWarningView;
    public final ExpenseCodeMandatoryViewNew expenseCodeMandatoryView;
    public final ImmediatePrebookingShadowView prebookingShadowView;
    public final View infoWindowTalkBack;
    public final InterModalTopView interModalTopView;
    /**
     * Both location buttons are CurrentLocationButtons, so either can be lifted above the bottom
     * panels with setBottomMargin, with or without animation.
     */
    public final CurrentLocationButton locationButton;
    public final CurrentLocationButton legacyLocationButton;
    public final ImageView wfrSupportCenterButton;
    public final View mapShadow;
    public final RelativeLayout inRideAddressView;
    /**
     * A MapWrapperLayout: after attachMap it holds the map and the marker height that views placed
     * over a marker must clear.
     */
    public final MapWrapperLayout mapMarkersView;
    public final RelativeLayout topViewsContainer;
    public final RelativeLayout rootLayout;
    public final RelativeLayout mapContainer;
    public final RelativeLayout bottomViewsContainer;
    public final RelativeLayout simpleProgress;
    public final RelativeLayout rideLayout;
    public final RelativeLayout contentLayout;
    public final View acceptedProposalBottomView;
    public final InRideView inRideView;
    public final TripSupportButtonNew tripSupportButton;
    /**
     * A LockableScrollView: setScrollingEnabled(false) makes it refuse touch events, both when
     * intercepting them and when handling them.
     */
    public final LockableScrollView notResizableScroll;
    public final TicketToggleButtonNew ticketView;
    public final ToolbarView headerView;
    public final FrameLayout toolbarContainer;
    public final ToolbarViewNew toolbarView;
    /**
     * These wrappers are set by the concrete setters and each is null until its setter runs. The
     * getters below return the wrapper itself, not its value, so callers can post new values into
     * it.
     */
    protected MutableLiveData<MapViewModel> mMapViewModel;
    protected MutableLiveData<BottomViewModel> mBottomViewModel;
    protected MutableLiveData<MarkersViewModel> mMarkersViewModel;
    protected MutableLiveData<BannerViewModel> mBannerViewModel;
    /**
     * This field is kept apart from ProposalsIncludeBinding's field of the same type; nothing in
     * this class links the two.
     */
    protected MutableLiveData<ProposalViewModel> mProposalViewModel;
    protected MutableLiveData<StateViewModel> mStateViewModel;
    protected MutableLiveData<SheetViewModel> mSheetViewModel;
    protected MutableLiveData<RideViewModel> mRideViewModel;
    protected MutableLiveData<ToolbarViewModel> mToolbarViewModel;

    /**
     * The concrete subclass must pass arguments in exactly this order. Many neighbouring
     * parameters share a type (many RelativeLayouts, two CurrentLocationButtons, several plain
     * Views), so a swapped pair still compiles but wires the wrong view into a field.
     */
    protected ViewDataBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, AcceptedProposalView acceptedProposalView, AddressBottomView addressBottomView, IdleBottomButtonsView bottomPanelView, GenericBottomSheetView bottomSheetView, CustomMapView mapView, FloatingPinView floatingPinView, ProposalViewNew proposalView, ViaDrawerLayout drawerLayout, EmailVerificationWarningViewNew emailVerificationWarningView, ExpenseCodeMandatoryViewNew expenseCodeMandatoryView, ImmediatePrebookingShadowView prebookingShadowView, View infoWindowTalkBack, InterModalTopView interModalTopView, CurrentLocationButton locationButton, CurrentLocationButton legacyLocationButton, ImageView wfrSupportCenterButton, View mapShadow, RelativeLayout inRideAddressView, MapWrapperLayout mapMarkersView, RelativeLayout topViewsContainer, RelativeLayout rootLayout, RelativeLayout mapContainer, RelativeLayout bottomViewsContainer, RelativeLayout simpleProgress, RelativeLayout rideLayout, RelativeLayout contentLayout, View acceptedProposalBottomView, InRideView inRideView, TripSupportButtonNew tripSupportButton, LockableScrollView notResizableScroll, TicketToggleButtonNew ticketView, ToolbarView headerView, FrameLayout toolbarContainer, ToolbarViewNew toolbarView) {
        // localFieldCount goes straight to ViewDataBinding and sets how many observable slots the
        // subclass may register for its view models.
        super(bindingComponent, root, localFieldCount);
        this.acceptedProposalView = acceptedProposalView;
        this.addressBottomView = addressBottomView;
        this.bottomPanelView = bottomPanelView;
        this.bottomSheetView = bottomSheetView;
        this.mapView = mapView;
        this.floatingPinView = floatingPinView;
        this.proposalView = proposalView;
        this.drawerLayout = drawerLayout;
        this.emailVerificationWarningView = emailVerificationWarningView;
        this.expenseCodeMandatoryView = expenseCodeMandatoryView;
        this.prebookingShadowView = prebookingShadowView;
        this.infoWindowTalkBack = infoWindowTalkBack;
        this.interModalTopView = interModalTopView;
        this.locationButton = locationButton;
        this.legacyLocationButton = legacyLocationButton;
        this.wfrSupportCenterButton = wfrSupportCenterButton;
        this.mapShadow = mapShadow;
        this.inRideAddressView = inRideAddressView;
        this.mapMarkersView = mapMarkersView;
        this.topViewsContainer = topViewsContainer;
        this.rootLayout = rootLayout;
        this.mapContainer = mapContainer;
        this.bottomViewsContainer = bottomViewsContainer;
        this.simpleProgress = simpleProgress;
        this.rideLayout = rideLayout;
        this.contentLayout = contentLayout;
        this.acceptedProposalBottomView = acceptedProposalBottomView;
        this.inRideView = inRideView;
        this.tripSupportButton = tripSupportButton;
        this.notResizableScroll = notResizableScroll;
        this.ticketView = ticketView;
        this.headerView = headerView;
        this.toolbarContainer = toolbarContainer;
        this.toolbarView = toolbarView;
    }

    /**
     * Each setter takes a wrapper rather than a view model, which lets an implementation observe
     * the held value and not just the wrapper, as SimpleProposalsBinding does for its two models.
     */
    public abstract void setMapViewModel(MutableLiveData<MapViewModel> viewModel);

    public abstract void setBottomViewModel(MutableLiveData<BottomViewModel> viewModel);

    public abstract void setMarkersViewModel(MutableLiveData<MarkersViewModel> viewModel);

    public abstract void setBannerViewModel(MutableLiveData<BannerViewModel> viewModel);

    public abstract void setProposalViewModel(MutableLiveData<ProposalViewModel> viewModel);

    public abstract void setStateViewModel(MutableLiveData<StateViewModel> viewModel);

    public abstract void setSheetViewModel(MutableLiveData<SheetViewModel> viewModel);

    public abstract void setRideViewModel(MutableLiveData<RideViewModel> viewModel);

    public abstract void setToolbarViewModel(MutableLiveData<ToolbarViewModel> viewModel);

    /**
     * The tracking, status and preschedule setters have no backing field or getter in this class,
     * so anything they keep lives in the subclass.
     */
    public abstract void setTrackingViewModel(MutableLiveData<TrackingViewModel> viewModel);

    public abstract void setStatusViewModel(MutableLiveData<StatusViewModel> viewModel);

    public abstract void setPrescheduleViewModel(MutableLiveData<PrescheduleViewModel> viewModel);

    /**
     * Getters exist only for the map, bottom, markers and state wrappers; the other stored
     * wrappers can be reached only from subclasses and from this package.
     */
    public MutableLiveData<MapViewModel> getMapViewModel() {
        return mMapViewModel;
    }

    public MutableLiveData<BottomViewModel> getBottomViewModel() {
        return mBottomViewModel;
    }

    public MutableLiveData<MarkersViewModel> getMarkersViewModel() {
        return mMarkersViewModel;
    }

    public MutableLiveData<StateViewModel> getStateViewModel() {
        return mStateViewModel;
    }
}

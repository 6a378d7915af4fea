/*
 * Holds the proposals panel's views as public final fields on top of ProposalsIncludeBinding, each
 * set once in the constructor from arguments given in declaration order. Beyond the constructor it
 * declares no methods and no logic, so these fields serve only as typed references to the layout's
 * views and one nested binding.
 */
package via.rider.bindings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.map.ProposalSpinnerView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;

/** The proposals panel's binding (layout proposals_fragment): list, buttons, spinner, scheduler. */
public abstract class ProposalsBindingBase extends ProposalsIncludeBinding {
    public final BookingDetailsView bookingDetailsView;
    /**
     * Four fields share the CustomButton type (confirm, accept, primary and schedule), so swapping
     * their constructor arguments would compile but wire the wrong buttons.
     */
    public final CustomButton confirmButton;
    public final ProposalZoomButton proposalZoomButton;
    public final CustomButton acceptButton;
    public final CoordinatorLayout coordinatorLayout;
    public final ExtraPassengersView extraPassengersView;
    /**
     * A plain FrameLayout; the ProposalSpinnerView component is the pricingBreakdown field.
     */
    public final FrameLayout spinnerView;
    public final ImageView ivSchedule;
    public final ImageView ivSchedulerSpinner;
    /**
     * A binding object, not a view, so the included layout's views are reached through it.
     */
    public final ProposalsSubBindingBase prescheduleInclude;
    public final LinearLayout bottomView;
    public final LinearLayout headerContainer;
    public final LinearLayout llSelectFirstProposal;
    public final ImageView mapMarkerLoaderProposal;
    public final RelativeLayout progressLayoutProposal;
    public final ProposalProfilePaymentView profilePayment;
    /**
     * A plain View, while ivSchedule and ivSchedulerSpinner above are ImageViews.
     */
    public final View scheduleIcon;
    public final ProposalSpinnerView pricingBreakdown;
    /**
     * A plain View with no type beyond View.
     */
    public final View proposalsBottomPlaceholder;
    public final ProposalPreschedulingView preschedulingView;
    public final RelativeLayout rlAnimationContainer;
    public final RelativeLayout rlProfilePayment;
    public final RelativeLayout rlProposalButtonsContainer;
    public final RelativeLayout rlSchedulerBtnProgress;
    public final RelativeLayout rlScheduleButton;
    public final CustomButton primaryButton;
    public final CustomButton scheduleButton;
    /**
     * Both header fields are CustomTextView, so scheduleHeader must come before tvScheduleHeader
     * in the constructor.
     */
    public final CustomTextView scheduleHeader;
    public final CustomTextView tvScheduleHeader;

    /**
     * Each argument is stored as given, with no null checks. Types repeat (six RelativeLayouts,
     * four CustomButtons, three ImageViews, three LinearLayouts, two CustomTextViews, two plain
     * Views), so a misordered call compiles but binds the wrong views.
     */
    protected ProposalsBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, BookingDetailsView bookingDetailsView, CustomButton confirmButton, ProposalZoomButton proposalZoomButton, CustomButton acceptButton, CoordinatorLayout coordinatorLayout, ExtraPassengersView extraPassengersView, FrameLayout spinnerView, ImageView ivSchedule, ImageView ivSchedulerSpinner, ProposalsSubBindingBase prescheduleInclude, LinearLayout bottomView, LinearLayout headerContainer, LinearLayout llSelectFirstProposal, ImageView mapMarkerLoaderProposal, RelativeLayout progressLayoutProposal, ProposalProfilePaymentView profilePayment, View scheduleIcon, ProposalSpinnerView pricingBreakdown, View proposalsBottomPlaceholder, ProposalPreschedulingView preschedulingView, RelativeLayout rlAnimationContainer, RelativeLayout rlProfilePayment, RelativeLayout rlProposalButtonsContainer, RelativeLayout rlSchedulerBtnProgress, RelativeLayout rlScheduleButton, CustomButton primaryButton, CustomButton scheduleButton, CustomTextView scheduleHeader, CustomTextView tvScheduleHeader) {
        // Only the component, root and local field count go to ProposalsIncludeBinding; the views
        // are stored here.
        super(bindingComponent, root, localFieldCount);
        this.bookingDetailsView = bookingDetailsView;
        this.confirmButton = confirmButton;
        this.proposalZoomButton = proposalZoomButton;
        this.acceptButton = acceptButton;
        this.coordinatorLayout = coordinatorLayout;
        this.extraPassengersView = extraPassengersView;
        this.spinnerView = spinnerView;
        this.ivSchedule = ivSchedule;
        this.ivSchedulerSpinner = ivSchedulerSpinner;
        this.prescheduleInclude = prescheduleInclude;
        this.bottomView = bottomView;
        this.headerContainer = headerContainer;
        this.llSelectFirstProposal = llSelectFirstProposal;
        this.mapMarkerLoaderProposal = mapMarkerLoaderProposal;
        this.progressLayoutProposal = progressLayoutProposal;
        this.profilePayment = profilePayment;
        this.scheduleIcon = scheduleIcon;
        this.pricingBreakdown = pricingBreakdown;
        this.proposalsBottomPlaceholder = proposalsBottomPlaceholder;
        this.preschedulingView = preschedulingView;
        this.rlAnimationContainer = rlAnimationContainer;
        this.rlProfilePayment = rlProfilePayment;
        this.rlProposalButtonsContainer = rlProposalButtonsContainer;
        this.rlSchedulerBtnProgress = rlSchedulerBtnProgress;
        this.rlScheduleButton = rlScheduleButton;
        this.primaryButton = primaryButton;
        this.scheduleButton = scheduleButton;
        this.scheduleHeader = scheduleHeader;
        this.tvScheduleHeader = tvScheduleHeader;
    }
}

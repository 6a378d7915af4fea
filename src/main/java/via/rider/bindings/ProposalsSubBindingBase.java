/*
 * Adds fixed view references for the proposals sheet to the proposals include binding: header,
 * pricing breakdown, list, indicator and an included preschedule binding. The constructor only
 * stores what a concrete subclass passes in, so each field is final and set once. The two view
 * model wrappers and their setters come from the parent.
 */
package via.rider.bindings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.map.PricingBreakdownView;

/** The proposals list sheet's binding (layout layout_proposals_bottom_sheet): header, list, scroll hint. */
public abstract class ProposalsSubBindingBase extends ProposalsIncludeBinding {
    public final RelativeLayout rootLayout;
    public final AppCompatImageButton ivIndicator;
    public final LinearLayout headerLayout;
    public final PricingBreakdownView pricingBreakdownView;
    public final RelativeLayout rlProposalsContainer;
    public final RecyclerView proposalsRecycler;
    public final RelativeLayout indicatorLayout;
    /**
     * A nested binding for the included prescheduling layout, stored exactly as passed; nothing in
     * this class hands the view models on to it.
     */
    public final LayoutProposalsPreschedulingViewBinding prescheduleInclude;

    protected ProposalsSubBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, RelativeLayout rootLayout, AppCompatImageButton ivIndicator, LinearLayout headerLayout, PricingBreakdownView pricingBreakdownView, RelativeLayout rlProposalsContainer, RecyclerView proposalsRecycler, RelativeLayout indicatorLayout, LayoutProposalsPreschedulingViewBinding prescheduleInclude) {
        // localFieldCount goes straight to ViewDataBinding and sets how many observable slots the
        // concrete subclass may register.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.ivIndicator = ivIndicator;
        this.headerLayout = headerLayout;
        this.pricingBreakdownView = pricingBreakdownView;
        this.rlProposalsContainer = rlProposalsContainer;
        this.proposalsRecycler = proposalsRecycler;
        this.indicatorLayout = indicatorLayout;
        this.prescheduleInclude = prescheduleInclude;
    }
}

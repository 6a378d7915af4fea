/*
 * Exposes the passengers sheet's views as public final fields, each set once by the constructor,
 * so callers reach them directly instead of looking them up. Subclasses must supply
 * setViewModelLiveData, which takes the LiveData holding a MapViewModel; this class holds view
 * references only and does no binding of its own.
 */
package via.rider.bindings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;

import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.MapViewModel;

/** The passengers sheet's binding (layout passengers_sheet). */
public abstract class PassengersSheetBindingBase extends ViewDataBinding {
    public final RelativeLayout rootLayout;
    public final FrameLayout flDraggingArrowButton;
    public final View footer;
    public final LottieAnimationView lavLottieLoadingProgress;
    public final LinearLayout llChangePassengersList;
    public final LinearLayout llChangePlusOneTypesCollapsedTop;
    public final NestedScrollView svMain;
    public final SizeAdjustingTextView tvHeaderSubtitle;

    /**
     * Passes the component, root and local field count to ViewDataBinding unchanged, then stores
     * each view exactly as given, with no null checks; the views follow the order of the field
     * declarations.
     */
    protected PassengersSheetBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, RelativeLayout rootLayout, FrameLayout flDraggingArrowButton, View footer, LottieAnimationView lavLottieLoadingProgress, LinearLayout llChangePassengersList, LinearLayout llChangePlusOneTypesCollapsedTop, NestedScrollView svMain, SizeAdjustingTextView tvHeaderSubtitle) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.flDraggingArrowButton = flDraggingArrowButton;
        this.footer = footer;
        this.lavLottieLoadingProgress = lavLottieLoadingProgress;
        this.llChangePassengersList = llChangePassengersList;
        this.llChangePlusOneTypesCollapsedTop = llChangePlusOneTypesCollapsedTop;
        this.svMain = svMain;
        this.tvHeaderSubtitle = tvHeaderSubtitle;
    }

    /**
     * Takes the LiveData wrapper rather than a plain MapViewModel, the same parameter type as the
     * plan-trip sheet's setViewModelLiveData.
     */
    public abstract void setViewModelLiveData(MutableLiveData<MapViewModel> viewModelLiveData);
}

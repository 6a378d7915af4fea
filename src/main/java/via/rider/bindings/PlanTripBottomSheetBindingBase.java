/*
 * Holds the plan-trip sheet's views as public final fields, each assigned once in the constructor,
 * plus two protected LiveData slots for the map and bottom view models. Subclasses must implement
 * the two setters that receive those LiveData objects. This class stores view references only and
 * does no binding itself, so any change to how values reach the views belongs in a subclass.
 */
package via.rider.bindings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.viewmodel.BottomViewModel;
import via.rider.viewmodel.MapViewModel;

/** The plan-trip sheet's binding (layout plan_trip_bottom_sheet): pickup and dropoff rows, suggestions, confirm button. */
public abstract class PlanTripBottomSheetBindingBase extends ViewDataBinding {
    public final AddRemovePassengersView addRemovePassengersView;
    public final CustomTextView favoriteSuggestionName;
    public final ImageView ivHeaderIcon;
    /**
     * The arrow itself is an AppCompatImageView, while ivBottomSheetStateArrowButton, despite its
     * iv prefix, is a FrameLayout; code that casts it to ImageView would fail.
     */
    public final AppCompatImageView ivBottomSheetStateArrow;
    public final FrameLayout ivBottomSheetStateArrowButton;
    public final ImageView ivClearDestination;
    public final ImageView ivClearOrigin;
    public final ImageView ivDestinationDescriptionIcon;
    public final ImageView ivOriginDescriptionIcon;
    public final ImageView ivSearchDestinationInput;
    public final ImageView ivSearchOriginInput;
    public final ImageView ivStateIcon;
    public final ImageView ivTopAction;
    public final LinearLayout llCollapsedTop;
    /**
     * A plain View despite its ll prefix, so it has no LinearLayout methods.
     */
    public final View llCollapsedTopSpace;
    public final LinearLayout llExpandedTop;
    public final LinearLayout llRoot;
    public final LinearLayout llActionRow;
    public final OriginConfirmButtonView originConfirmButtonView;
    public final Space originOOZSpace;
    /**
     * Typed FrameLayout, not a progress bar, despite its pb prefix.
     */
    public final FrameLayout pbProgressBarAddresses;
    /**
     * A FrameLayout despite its rl prefix, unlike the RelativeLayout rows that follow.
     */
    public final FrameLayout rlAddress;
    public final RelativeLayout rlDropoff;
    public final RelativeLayout rlPickup;
    public final RelativeLayout rlDestination;
    public final RelativeLayout rlOrigin;
    public final RelativeLayout rlPickupRow;
    public final RelativeLayout rlSelectedLocation;
    public final RelativeLayout rlTop;
    /**
     * If this list is bound through ViewBindingAdapters.setSuggestions, that adapter adds a
     * vertical LinearLayoutManager whenever none is set.
     */
    public final RecyclerView rvSuggestions;
    /**
     * A plain View despite its tv prefix, so no text can be set on it.
     */
    public final View tvBottomLineDivider;
    /**
     * The destination input is a CustomEditText, while the other tv-prefixed fields are
     * CustomTextView, so only this field and etOrigin take typed input.
     */
    public final CustomEditText etDestination;
    public final CustomTextView tvDestinationDescription;
    public final CustomTextView tvAddressNote;
    public final CustomTextView tvHeaderOOZNote;
    public final CustomTextView tvHeaderTitle;
    public final CustomTextView tvHeaderTitleName;
    public final CustomTextView tvHeaderTitleSuffix;
    public final CustomTextView tvMapDestinationTitle;
    /**
     * The origin counterpart of etDestination, also a CustomEditText.
     */
    public final CustomEditText etOrigin;
    public final CustomTextView tvOriginDescription;
    public final CustomTextView tvOriginDescriptionSecondary;
    public final CustomTextView tvSubtitle;
    public final CustomTextView tvTitle;
    public final CustomTextView tvTitleSecondary;
    /**
     * Declared but never assigned by this class, so it stays null until a subclass sets it; it
     * holds the same MapViewModel LiveData type that setViewModelLiveData takes.
     */
    protected MutableLiveData<MapViewModel> mapViewModelLiveData;
    /**
     * Also left null by this class until a subclass sets it; it matches the type taken by
     * setDestinationLiveData.
     */
    protected MutableLiveData<BottomViewModel> bottomViewModelLiveData;

    /**
     * Arguments map one to one onto the fields in declaration order, with no null checks. Many
     * share a type, such as the eleven ImageViews and thirteen CustomTextViews, so a misordered
     * call still compiles but puts views in the wrong fields.
     */
    protected PlanTripBottomSheetBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, AddRemovePassengersView addRemovePassengersView, CustomTextView favoriteSuggestionName, ImageView ivHeaderIcon, AppCompatImageView ivBottomSheetStateArrow, FrameLayout ivBottomSheetStateArrowButton, ImageView ivClearDestination, ImageView ivClearOrigin, ImageView ivDestinationDescriptionIcon, ImageView ivOriginDescriptionIcon, ImageView ivSearchDestinationInput, ImageView ivSearchOriginInput, ImageView ivStateIcon, ImageView ivTopAction, LinearLayout llCollapsedTop, View llCollapsedTopSpace, LinearLayout llExpandedTop, LinearLayout llRoot, LinearLayout llActionRow, OriginConfirmButtonView originConfirmButtonView, Space originOOZSpace, FrameLayout pbProgressBarAddresses, FrameLayout rlAddress, RelativeLayout rlDropoff, RelativeLayout rlPickup, RelativeLayout rlDestination, RelativeLayout rlOrigin, RelativeLayout rlPickupRow, RelativeLayout rlSelectedLocation, RelativeLayout rlTop, RecyclerView rvSuggestions, View tvBottomLineDivider, CustomEditText etDestination, CustomTextView tvDestinationDescription, CustomTextView tvAddressNote, CustomTextView tvHeaderOOZNote, CustomTextView tvHeaderTitle, CustomTextView tvHeaderTitleName, CustomTextView tvHeaderTitleSuffix, CustomTextView tvMapDestinationTitle, CustomEditText etOrigin, CustomTextView tvOriginDescription, CustomTextView tvOriginDescriptionSecondary, CustomTextView tvSubtitle, CustomTextView tvTitle, CustomTextView tvTitleSecondary) {
        // Only the component, root and local field count reach ViewDataBinding; localFieldCount is
        // passed through unchanged.
        super(bindingComponent, root, localFieldCount);
        this.addRemovePassengersView = addRemovePassengersView;
        this.favoriteSuggestionName = favoriteSuggestionName;
        this.ivHeaderIcon = ivHeaderIcon;
        this.ivBottomSheetStateArrow = ivBottomSheetStateArrow;
        this.ivBottomSheetStateArrowButton = ivBottomSheetStateArrowButton;
        this.ivClearDestination = ivClearDestination;
        this.ivClearOrigin = ivClearOrigin;
        this.ivDestinationDescriptionIcon = ivDestinationDescriptionIcon;
        this.ivOriginDescriptionIcon = ivOriginDescriptionIcon;
        this.ivSearchDestinationInput = ivSearchDestinationInput;
        this.ivSearchOriginInput = ivSearchOriginInput;
        this.ivStateIcon = ivStateIcon;
        this.ivTopAction = ivTopAction;
        this.llCollapsedTop = llCollapsedTop;
        this.llCollapsedTopSpace = llCollapsedTopSpace;
        this.llExpandedTop = llExpandedTop;
        this.llRoot = llRoot;
        this.llActionRow = llActionRow;
        this.originConfirmButtonView = originConfirmButtonView;
        this.originOOZSpace = originOOZSpace;
        this.pbProgressBarAddresses = pbProgressBarAddresses;
        this.rlAddress = rlAddress;
        this.rlDropoff = rlDropoff;
        this.rlPickup = rlPickup;
        this.rlDestination = rlDestination;
        this.rlOrigin = rlOrigin;
        this.rlPickupRow = rlPickupRow;
        this.rlSelectedLocation = rlSelectedLocation;
        this.rlTop = rlTop;
        this.rvSuggestions = rvSuggestions;
        this.tvBottomLineDivider = tvBottomLineDivider;
        this.etDestination = etDestination;
        this.tvDestinationDescription = tvDestinationDescription;
        this.tvAddressNote = tvAddressNote;
        this.tvHeaderOOZNote = tvHeaderOOZNote;
        this.tvHeaderTitle = tvHeaderTitle;
        this.tvHeaderTitleName = tvHeaderTitleName;
        this.tvHeaderTitleSuffix = tvHeaderTitleSuffix;
        this.tvMapDestinationTitle = tvMapDestinationTitle;
        this.etOrigin = etOrigin;
        this.tvOriginDescription = tvOriginDescription;
        this.tvOriginDescriptionSecondary = tvOriginDescriptionSecondary;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
        this.tvTitleSecondary = tvTitleSecondary;
    }

    /**
     * Abstract, so each subclass decides how it uses the MapViewModel LiveData it receives.
     */
    public abstract void setViewModelLiveData(MutableLiveData<MapViewModel> viewModelLiveData);

    /**
     * Takes the LiveData of a BottomViewModel, the type held in bottomViewModelLiveData.
     */
    public abstract void setDestinationLiveData(MutableLiveData<BottomViewModel> bottomViewModelLiveData);
}

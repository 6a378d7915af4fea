/*
 * Connects the plan-trip bottom sheet views to two LiveData holders, one of MapViewModel and one
 * of BottomViewModel, and to the model objects they currently hold. Setters and change callbacks
 * only set bits in mDirtyFlags and request a rebind; executeBindings later snapshots and clears
 * those bits and, per bit mask, unwraps the MapViewModel, reads its texts, visibilities, flags and
 * suggestions, and pushes them together with click and text listeners onto the views. The listener
 * objects are created lazily, kept in fields and pointed at the current MapViewModel on each pass.
 * Two inverse listeners, installed only on a full rebind, copy view models held by the passengers
 * view and the origin confirm button back into the bound LiveData.
 */
package via.rider.bindings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import binding.adapter.BaseViewBindingInterface;
import bubble.dan.R;
import via.rider.binding.adapters.ViewBindingAdapters;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.model.SerializableSuggestion;
import via.rider.viewmodel.BottomViewModel;
import via.rider.viewmodel.MapViewModel;

public class PlanTripBottomSheetBinding extends PlanTripBottomSheetBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps layout view ids to slots 23 through 44 of the view array built by mapBindings; slots 0
     * through 22 hold the 23 views located by their binding tags, the same views whose tags the
     * constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Each listener field stays null until the first pass that has a MapViewModel, then is reused;
     * every later pass rebinds it to the current model, so a new model is swapped in without
     * allocating new listeners.
     */
    private HeaderIconClickListener headerIconClickListener;
    private ClearDestinationClickListener clearDestinationClickListener;
    private ClearOriginClickListener clearOriginClickListener;
    private SelectedLocationClickListener selectedLocationClickListener;
    private DestinationTextWatcher destinationTextWatcher;
    private OriginTextWatcher originTextWatcher;
    private PickupClickListener pickupClickListener;
    private ActionRowClickListener actionRowClickListener;
    private DropoffClickListener dropoffClickListener;
    private TopActionClickListener topActionClickListener;
    /**
     * Both inverse listeners exist from construction but are handed to their custom views only
     * when bit 16 is set, so each view can report its own view model changes back to this binding.
     */
    private InverseBindingListener addRemovePassengersViewModelLiveDataAttrChanged = new AddRemovePassengersViewModelListener();
    private InverseBindingListener originConfirmButtonViewModelLiveDataAttrChanged = new OriginConfirmButtonViewModelListener();

    /**
     * Bit 1 is the map LiveData, 2 the BottomViewModel object, 4 the bottom LiveData, 8 the
     * MapViewModel object, 16 a full rebind; executeBindings tests the combinations 25, 22, 17, 20
     * and 16.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.rlTop, 23);
        sViewsWithIds.put(R.id.llCollapsedTop, 24);
        sViewsWithIds.put(R.id.ivBottomSheetStateArrowButton, 25);
        sViewsWithIds.put(R.id.ivBottomSheetStateArrow, 26);
        sViewsWithIds.put(R.id.tvHeaderTitle, 27);
        sViewsWithIds.put(R.id.tvHeaderTitleName, 28);
        sViewsWithIds.put(R.id.tvHeaderTitleSuffix, 29);
        sViewsWithIds.put(R.id.tvHeaderOOZNote, 30);
        sViewsWithIds.put(R.id.llCollapsedTopSpace, 31);
        sViewsWithIds.put(R.id.llExpandedTop, 32);
        sViewsWithIds.put(R.id.rlOrigin, 33);
        sViewsWithIds.put(R.id.ivSearchOriginInput, 34);
        sViewsWithIds.put(R.id.ivSearchDestinationInput, 35);
        sViewsWithIds.put(R.id.ivOriginDescriptionIcon, 36);
        sViewsWithIds.put(R.id.rlDestination, 37);
        sViewsWithIds.put(R.id.tvMapDestinationTitle, 38);
        sViewsWithIds.put(R.id.ivDestinationDescriptionIcon, 39);
        sViewsWithIds.put(R.id.favorite_suggestion_name, 40);
        sViewsWithIds.put(R.id.rlAddress, 41);
        sViewsWithIds.put(R.id.pbProgressBarAddresses, 42);
        sViewsWithIds.put(R.id.originOOZSpace, 43);
        sViewsWithIds.put(R.id.tvBottomLineDivider, 44);
    }

    public PlanTripBottomSheetBinding(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // 45 is the size of the view array, slots 0 to 44, filled by tag or through sViewsWithIds
        // and then unpacked by the private constructor.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 45, sIncludes, sViewsWithIds));
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the 16 left by invalidateAll, means executeBindings still has
            // work to do.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing: bit 16 lies inside every mask executeBindings tests (25,
            // 22, 17, 16, 20), so a full pass covers whatever bits this overwrote.
            this.mDirtyFlags = 16L;
        }
        // Schedules executeBindings instead of running it now, so several invalidations before the
        // next frame collapse into one pass.
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled;
        // Variable ids 1 and 5 route to the two LiveData setters; any other id returns false so
        // the caller knows this layout does not declare it.
        if (1 == variableId) {
            setViewModelLiveData((MutableLiveData) variable);
        } else if (5 == variableId) {
            setDestinationLiveData((MutableLiveData) variable);
        } else {
            handled = false;
            return handled;
        }
        handled = true;
        return handled;
    }

    @Override // via.rider.databinding.PlanTripBottomSheetBindingBase
    public void setViewModelLiveData(@Nullable MutableLiveData<MapViewModel> mutableLiveData) {
        // Registers the holder as local field 0, so a new value posted into it comes back through
        // onFieldChange as slot 0 and sets bit 1; passing null drops the previous registration.
        updateLiveDataRegistration(0, mutableLiveData);
        this.mapViewModelLiveData = mutableLiveData;
        synchronized (this) {
            // Bit 1 makes the next pass re-read the MapViewModel and hand the holder to the
            // passengers view again.
            this.mDirtyFlags |= 1;
        }
        // Tells property observers of this binding that variable 1 changed, then schedules a pass.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override // via.rider.databinding.PlanTripBottomSheetBindingBase
    public void setDestinationLiveData(@Nullable MutableLiveData<BottomViewModel> mutableLiveData) {
        // Slot 2 is the BottomViewModel holder; its changes come back as slot 2 and set bit 4,
        // which drives both the BottomViewModel registration step and the origin confirm button
        // rebind.
        updateLiveDataRegistration(2, mutableLiveData);
        this.bottomViewModelLiveData = mutableLiveData;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    private boolean onChangeMapViewModelLiveData(MutableLiveData<MapViewModel> mutableLiveData, int fieldId) {
        // Field id 0 is the only change id acted on; any other id returns false and leaves the
        // flags untouched.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeBottomViewModelLiveData(MutableLiveData<BottomViewModel> mutableLiveData, int fieldId) {
        // Same rule as the map holder, but the change is recorded as bit 4.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            return onChangeMapViewModelLiveData((MutableLiveData) object, fieldId);
        }
        if (localFieldId == 1) {
            return onChangeBottomViewModel((BottomViewModel) object, fieldId);
        }
        if (localFieldId == 2) {
            return onChangeBottomViewModelLiveData((MutableLiveData) object, fieldId);
        }
        if (localFieldId != 3) {
            return false;
        }
        return onChangeMapViewModel((MapViewModel) object, fieldId);
    }

    /**
     * A slot 1 change sets bit 2, which falls inside mask 22 and so re-runs only the
     * BottomViewModel registration step.
     */
    private boolean onChangeBottomViewModel(BottomViewModel bottomViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    /**
     * A slot 3 change sets bit 8, inside mask 25; a property change on the MapViewModel therefore
     * rebinds every map-derived view even when its LiveData still holds the same object.
     */
    private boolean onChangeMapViewModel(MapViewModel mapViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        // Reads and clears the flags together under the lock; a change arriving while the views
        // are being set marks fresh bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // The two holders are read once into locals so the whole pass works on the same pair even
        // if a setter runs meanwhile.
        MutableLiveData<MapViewModel> mapViewModelData = this.mapViewModelLiveData;
        MutableLiveData<BottomViewModel> bottomViewModelData = this.bottomViewModelLiveData;
        Drawable dropoffBackground;
        Drawable pickupBackground;
        Drawable selectedLocationBackground;
        HeaderIconClickListener headerIconListener;
        ClearDestinationClickListener clearDestinationListener;
        ClearOriginClickListener clearOriginListener;
        SelectedLocationClickListener selectedLocationListener;
        DestinationTextWatcher destinationWatcher;
        OriginTextWatcher originWatcher;
        PickupClickListener pickupListener;
        ActionRowClickListener actionRowListener;
        DropoffClickListener dropoffListener;
        TopActionClickListener topActionListener;
        int originDescriptionVisibility;
        int originInputVisibility;
        String destinationDescription;
        String subtitle;
        int destinationDescriptionVisibility;
        String originText;
        int destinationInputVisibility;
        int clearOriginVisibility;
        List<SerializableSuggestion> suggestions;
        boolean originInputEnabled;
        boolean dropoffClickable;
        String title;
        boolean destinationInputEnabled;
        int stateIcon;
        String destinationText;
        int clearDestinationVisibility;
        int topActionVisibility;
        String originDescription;
        String addressNote;
        boolean pickupClickable;
        // Mask 25 is bits 1, 8 and 16: map holder set or updated, MapViewModel property changed,
        // or full rebind. Example: after invalidateAll the flags are 16, 16 & 25 is 16, so this
        // branch runs.
        if ((dirtyFlags & 25) != 0) {
            MapViewModel mapViewModel;
            if (mapViewModelData != null) {
                mapViewModel = mapViewModelData.getValue();
            } else {
                mapViewModel = null;
            }
            // Tracks the current MapViewModel as slot 3, replacing any object tracked there
            // before; with a null model the slot is left empty and no property changes are
            // observed.
            updateRegistration(3, mapViewModel);
            boolean dropoffHighlighted;
            boolean pickupHighlighted;
            boolean dropoffSelected;
            if (mapViewModel != null) {
                originDescriptionVisibility = mapViewModel.getOriginDescriptionVisibility();
                originInputVisibility = mapViewModel.getOriginInputVisibility();
                destinationDescription = mapViewModel.getDestinationDescription();
                subtitle = mapViewModel.getSubtitle();
                destinationDescriptionVisibility = mapViewModel.getDestinationDescriptionVisibility();
                originText = mapViewModel.getOriginText();
                destinationInputVisibility = mapViewModel.getDestinationInputVisibility();
                dropoffHighlighted = mapViewModel.isDropoffHighlighted();
                clearOriginVisibility = mapViewModel.getClearOriginVisibility();
                suggestions = mapViewModel.getSuggestions();
                originInputEnabled = mapViewModel.isOriginInputEnabled();
                // bindViewModel points the listener at this model and returns the listener itself,
                // which is the object attached to the view further down.
                if (this.headerIconClickListener == null) {
                    this.headerIconClickListener = new HeaderIconClickListener();
                }
                headerIconListener = this.headerIconClickListener.bindViewModel(mapViewModel);
                if (this.clearDestinationClickListener == null) {
                    this.clearDestinationClickListener = new ClearDestinationClickListener();
                }
                clearDestinationListener = this.clearDestinationClickListener.bindViewModel(mapViewModel);
                if (this.clearOriginClickListener == null) {
                    this.clearOriginClickListener = new ClearOriginClickListener();
                }
                clearOriginListener = this.clearOriginClickListener.bindViewModel(mapViewModel);
                pickupHighlighted = mapViewModel.isPickupHighlighted();
                if (this.selectedLocationClickListener == null) {
                    this.selectedLocationClickListener = new SelectedLocationClickListener();
                }
                selectedLocationListener = this.selectedLocationClickListener.bindViewModel(mapViewModel);
                if (this.destinationTextWatcher == null) {
                    this.destinationTextWatcher = new DestinationTextWatcher();
                }
                destinationWatcher = this.destinationTextWatcher.bindViewModel(mapViewModel);
                dropoffSelected = mapViewModel.isDropoffSelected();
                if (this.originTextWatcher == null) {
                    this.originTextWatcher = new OriginTextWatcher();
                }
                originWatcher = this.originTextWatcher.bindViewModel(mapViewModel);
                if (this.pickupClickListener == null) {
                    this.pickupClickListener = new PickupClickListener();
                }
                pickupListener = this.pickupClickListener.bindViewModel(mapViewModel);
                if (this.actionRowClickListener == null) {
                    this.actionRowClickListener = new ActionRowClickListener();
                }
                actionRowListener = this.actionRowClickListener.bindViewModel(mapViewModel);
                dropoffClickable = mapViewModel.isDropoffClickable();
                title = mapViewModel.getTitle();
                destinationInputEnabled = mapViewModel.isDestinationInputEnabled();
                stateIcon = mapViewModel.getStateIcon();
                destinationText = mapViewModel.getDestinationText();
                if (this.dropoffClickListener == null) {
                    this.dropoffClickListener = new DropoffClickListener();
                }
                dropoffListener = this.dropoffClickListener.bindViewModel(mapViewModel);
                clearDestinationVisibility = mapViewModel.getClearDestinationVisibility();
                topActionVisibility = mapViewModel.getTopActionVisibility();
                originDescription = mapViewModel.getOriginDescription();
                addressNote = mapViewModel.getAddressNote();
                if (this.topActionClickListener == null) {
                    this.topActionClickListener = new TopActionClickListener();
                }
                topActionListener = this.topActionClickListener.bindViewModel(mapViewModel);
                pickupClickable = mapViewModel.isPickupClickable();
            } else {
                // With no holder or an empty one, every visibility becomes 0, which is
                // View.VISIBLE, texts and listeners become null and all flags false, so the views
                // stay shown but empty and their click handlers are removed.
                originInputVisibility = 0;
                clearOriginListener = null;
                selectedLocationListener = null;
                destinationWatcher = null;
                pickupClickable = false;
                originDescriptionVisibility = 0;
                headerIconListener = null;
                destinationDescription = null;
                subtitle = null;
                destinationDescriptionVisibility = 0;
                originText = null;
                destinationInputVisibility = 0;
                topActionListener = null;
                clearOriginVisibility = 0;
                suggestions = null;
                originInputEnabled = false;
                dropoffHighlighted = false;
                pickupHighlighted = false;
                dropoffSelected = false;
                clearDestinationListener = null;
                originWatcher = null;
                pickupListener = null;
                dropoffClickable = false;
                title = null;
                destinationInputEnabled = false;
                stateIcon = 0;
                destinationText = null;
                actionRowListener = null;
                clearDestinationVisibility = 0;
                topActionVisibility = 0;
                originDescription = null;
                addressNote = null;
                dropoffListener = null;
            }
            if ((dirtyFlags & 25) != 0) {
                if (dropoffHighlighted) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
            if ((dirtyFlags & 25) != 0) {
                if (pickupHighlighted) {
                    dirtyFlags |= 1024;
                } else {
                    dirtyFlags |= 512;
                }
            }
            if ((dirtyFlags & 25) != 0) {
                if (dropoffSelected) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            // Backgrounds follow the highlight flags: for example dropoffHighlighted true gives
            // rlDropoff the dropoff_colored_border, false gives grey_background; with no model
            // both highlights are false, so both rows get grey_background.
            Context dropoffContext;
            int dropoffBackgroundRes;
            if (dropoffHighlighted) {
                dropoffContext = this.rlDropoff.getContext();
                dropoffBackgroundRes = R.drawable.dropoff_colored_border;
            } else {
                dropoffContext = this.rlDropoff.getContext();
                dropoffBackgroundRes = R.drawable.grey_background;
            }
            dropoffBackground = AppCompatResources.getDrawable(dropoffContext, dropoffBackgroundRes);
            Context pickupContext = this.rlPickup.getContext();
            pickupBackground = pickupHighlighted ? AppCompatResources.getDrawable(pickupContext, R.drawable.pickup_colored_border)
                    : AppCompatResources.getDrawable(pickupContext, R.drawable.grey_background);
            // The selected-location row takes the dropoff border when dropoffSelected is true and
            // the pickup border otherwise, never the grey one.
            selectedLocationBackground = AppCompatResources.getDrawable(this.rlSelectedLocation.getContext(),
                    dropoffSelected ? R.drawable.dropoff_colored_border : R.drawable.pickup_colored_border);
        } else {
            // These placeholder values are never written to views: the apply block below tests the
            // same mask 25, so when it is clear the map-derived views keep whatever they showed
            // before.
            clearOriginVisibility = 0;
            clearDestinationVisibility = 0;
            stateIcon = 0;
            topActionVisibility = 0;
            dropoffListener = null;
            dropoffBackground = null;
            actionRowListener = null;
            topActionListener = null;
            clearDestinationListener = null;
            headerIconListener = null;
            clearOriginListener = null;
            originInputEnabled = false;
            originInputVisibility = 0;
            destinationDescriptionVisibility = 0;
            destinationDescription = null;
            destinationInputEnabled = false;
            destinationInputVisibility = 0;
            pickupClickable = false;
            dropoffClickable = false;
            originDescriptionVisibility = 0;
            subtitle = null;
            originText = null;
            pickupBackground = null;
            pickupListener = null;
            selectedLocationBackground = null;
            selectedLocationListener = null;
            suggestions = null;
            destinationText = null;
            destinationWatcher = null;
            originWatcher = null;
            title = null;
            originDescription = null;
            addressNote = null;
        }
        clearDestinationVisibility = (dirtyFlags & 25) != 0 ? clearDestinationVisibility : 0;
        // Mask 22 is bits 2, 4 and 16. Only registration happens here: tracking the unwrapped
        // BottomViewModel as slot 1 lets its property changes come back as bit 2; no view is set
        // from it in this method.
        if ((dirtyFlags & 22) != 0) {
            BottomViewModel bottomViewModel;
            if (bottomViewModelData != null) {
                bottomViewModel = bottomViewModelData.getValue();
            } else {
                bottomViewModel = null;
            }
            updateRegistration(1, bottomViewModel);
        }
        // Mask 17 is bits 1 and 16; a MapViewModel property change (bit 8) alone does not reach
        // this view, which receives the LiveData holder rather than its value.
        if ((dirtyFlags & 17) != 0) {
            this.addRemovePassengersView.setViewModel(mapViewModelData);
        }
        // Bit 16 only: the inverse listeners are installed through the binding component's
        // BaseViewBindingInterface, whose presence the constructor checks, once per full rebind.
        if ((dirtyFlags & 16) != 0) {
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.addRemovePassengersView, this.addRemovePassengersViewModelLiveDataAttrChanged);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.originConfirmButtonView, this.originConfirmButtonViewModelLiveDataAttrChanged);
        }
        // Same mask as the read step, so the locals computed there are applied here; title and
        // originDescription each feed two text views.
        if ((dirtyFlags & 25) != 0) {
            this.ivHeaderIcon.setOnClickListener(headerIconListener);
            this.ivClearDestination.setOnClickListener(clearDestinationListener);
            this.ivClearDestination.setVisibility(clearDestinationVisibility);
            this.ivClearOrigin.setOnClickListener(clearOriginListener);
            this.ivClearOrigin.setVisibility(clearOriginVisibility);
            ViewBindingAdapters.setIcon(this.ivStateIcon, stateIcon);
            this.ivTopAction.setOnClickListener(topActionListener);
            this.ivTopAction.setVisibility(topActionVisibility);
            this.llActionRow.setOnClickListener(actionRowListener);
            ViewBindingAdapter.setBackground(this.rlDropoff, dropoffBackground);
            // setOnClick attaches the listener and then applies the clickable flag, so a false
            // flag leaves the row not clickable even though a listener is set.
            ViewBindingAdapter.setOnClick(this.rlDropoff, dropoffListener, dropoffClickable);
            ViewBindingAdapter.setBackground(this.rlPickup, pickupBackground);
            ViewBindingAdapter.setOnClick(this.rlPickup, pickupListener, pickupClickable);
            ViewBindingAdapter.setBackground(this.rlSelectedLocation, selectedLocationBackground);
            this.rlSelectedLocation.setOnClickListener(selectedLocationListener);
            // The pickup row takes the same listener through plain setOnClickListener, which makes
            // the view clickable, so it responds even when pickupClickable is false.
            this.rlPickupRow.setOnClickListener(pickupListener);
            ViewBindingAdapters.setSuggestions(this.rvSuggestions, suggestions);
            this.etDestination.setVisibility(destinationInputVisibility);
            ViewBindingAdapters.setInputText(this.etDestination, destinationText);
            ViewBindingAdapters.setInputEnabled(this.etDestination, destinationInputEnabled);
            // Only the on-text-changed callback is wired; the null before, after and
            // attribute-changed arguments mean the typed text is not pushed back through two-way
            // binding here.
            TextViewBindingAdapter.setTextWatcher(this.etDestination, null, destinationWatcher, null, null);
            TextViewBindingAdapter.setText(this.tvDestinationDescription, destinationDescription);
            this.tvDestinationDescription.setVisibility(destinationDescriptionVisibility);
            TextViewBindingAdapter.setText(this.tvTitle, title);
            this.etOrigin.setVisibility(originInputVisibility);
            ViewBindingAdapters.setInputText(this.etOrigin, originText);
            ViewBindingAdapters.setInputEnabled(this.etOrigin, originInputEnabled);
            TextViewBindingAdapter.setTextWatcher(this.etOrigin, null, originWatcher, null, null);
            TextViewBindingAdapter.setText(this.tvOriginDescription, originDescription);
            this.tvOriginDescription.setVisibility(originDescriptionVisibility);
            TextViewBindingAdapter.setText(this.tvSubtitle, subtitle);
            TextViewBindingAdapter.setText(this.tvTitleSecondary, title);
            TextViewBindingAdapter.setText(this.tvAddressNote, addressNote);
            TextViewBindingAdapter.setText(this.tvOriginDescriptionSecondary, originDescription);
        }
        // Mask 20 is bits 4 and 16: the origin confirm button gets the BottomViewModel holder when
        // it is set or reports a new value, or on a full rebind.
        if ((dirtyFlags & 20) != 0) {
            this.originConfirmButtonView.setViewModel(bottomViewModelData);
        }
    }

    /**
     * Forwards clicks on the top action icon to onTopActionClick of the bound MapViewModel.
     */
    public static class TopActionClickListener implements View.OnClickListener {

        private MapViewModel viewModel;

        /**
         * Returns null for a null model, so in the same pass the view gets a null listener and
         * this object is attached only while it holds a non-null model.
         */
        public TopActionClickListener bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onTopActionClick(view);
        }
    }

    /**
     * Passes the origin field's text, start, before and count values unchanged to
     * onOriginTextChanged of the bound MapViewModel.
     */
    public static class OriginTextWatcher implements TextViewBindingAdapter.OnTextChanged {

        private MapViewModel viewModel;

        public OriginTextWatcher bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }

        @Override // androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            this.viewModel.onOriginTextChanged(charSequence, start, before, count);
        }
    }

    /**
     * Passes the destination field's text, start, before and count values unchanged to
     * onDestinationTextChanged of the bound MapViewModel.
     */
    public static class DestinationTextWatcher implements TextViewBindingAdapter.OnTextChanged {

        private MapViewModel viewModel;

        public DestinationTextWatcher bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            this.viewModel.onDestinationTextChanged(charSequence, start, before, count);
        }
    }

    private PlanTripBottomSheetBinding(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Unpacks the view array into the base class fields; the casts must follow the base
        // constructor's parameter order and the slot numbers of sViewsWithIds and the tagged
        // views. The 4 is the count of observable slots, 0 to 3, that onFieldChange dispatches on.
        super(dataBindingComponent, view, 4, (AddRemovePassengersView) objArr[22], (CustomTextView) objArr[40], (ImageView) objArr[2], (AppCompatImageView) objArr[26], (FrameLayout) objArr[25], (ImageView) objArr[17], (ImageView) objArr[13], (ImageView) objArr[39], (ImageView) objArr[36], (ImageView) objArr[35], (ImageView) objArr[34], (ImageView) objArr[20], (ImageView) objArr[4], (LinearLayout) objArr[24], (View) objArr[31], (LinearLayout) objArr[32], (LinearLayout) objArr[0], (LinearLayout) objArr[19], (OriginConfirmButtonView) objArr[18], (Space) objArr[43], (FrameLayout) objArr[42], (FrameLayout) objArr[41], (RelativeLayout) objArr[14], (RelativeLayout) objArr[9], (RelativeLayout) objArr[37], (RelativeLayout) objArr[33], (RelativeLayout) objArr[7], (RelativeLayout) objArr[5], (RelativeLayout) objArr[23], (RecyclerView) objArr[21], (View) objArr[44], (CustomEditText) objArr[16], (CustomTextView) objArr[15], (CustomTextView) objArr[3], (CustomTextView) objArr[30], (CustomTextView) objArr[27], (CustomTextView) objArr[28], (CustomTextView) objArr[29], (CustomTextView) objArr[38], (CustomEditText) objArr[12], (CustomTextView) objArr[11], (CustomTextView) objArr[10], (CustomTextView) objArr[1], (CustomTextView) objArr[8], (CustomTextView) objArr[6]);
        // All bits set marks the binding dirty until invalidateAll below replaces them with 16, so
        // hasPendingBindings reports true from construction on.
        this.mDirtyFlags = -1L;
        // Construction fails unless the binding component supplies BaseViewBindingInterface, which
        // executeBindings needs to install the inverse listeners.
        ensureBindingComponentIsNotNull(BaseViewBindingInterface.class);
        // Clears the lookup tags of the 23 views that were found by tag, slots 0 to 22, now that
        // each sits in a field.
        this.addRemovePassengersView.setTag(null);
        this.ivHeaderIcon.setTag(null);
        this.ivClearDestination.setTag(null);
        this.ivClearOrigin.setTag(null);
        this.ivStateIcon.setTag(null);
        this.ivTopAction.setTag(null);
        this.llRoot.setTag(null);
        this.llActionRow.setTag(null);
        this.originConfirmButtonView.setTag(null);
        this.rlDropoff.setTag(null);
        this.rlPickup.setTag(null);
        this.rlSelectedLocation.setTag(null);
        this.rlPickupRow.setTag(null);
        this.rvSuggestions.setTag(null);
        this.etDestination.setTag(null);
        this.tvDestinationDescription.setTag(null);
        this.tvTitle.setTag(null);
        this.etOrigin.setTag(null);
        this.tvOriginDescription.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvTitleSecondary.setTag(null);
        this.tvAddressNote.setTag(null);
        this.tvOriginDescriptionSecondary.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Forwards clicks on rlDropoff to onDropoffClick; whether the row accepts clicks at all
     * follows dropoffClickable.
     */
    public static class DropoffClickListener implements View.OnClickListener {

        private MapViewModel viewModel;

        @Override
        public void onClick(View view) {
            this.viewModel.onDropoffClick(view);
        }

        public DropoffClickListener bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }
    }

    /**
     * Forwards clicks on the selected-location row to onSelectedLocationClick of the bound
     * MapViewModel.
     */
    public static class SelectedLocationClickListener implements View.OnClickListener {

        private MapViewModel viewModel;

        public SelectedLocationClickListener bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onSelectedLocationClick(view);
        }
    }

    /**
     * Forwards clicks on llActionRow to onActionRowClick of the bound MapViewModel.
     */
    public static class ActionRowClickListener implements View.OnClickListener {

        private MapViewModel viewModel;

        public ActionRowClickListener bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onActionRowClick(view);
        }
    }

    /**
     * Forwards clicks on the clear-origin icon to onClearOriginClick; the icon's visibility is
     * bound separately from clearOriginVisibility.
     */
    public static class ClearOriginClickListener implements View.OnClickListener {

        private MapViewModel viewModel;

        @Override
        public void onClick(View view) {
            this.viewModel.onClearOriginClick(view);
        }

        public ClearOriginClickListener bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }
    }

    /**
     * One instance serves both rlPickup and rlPickupRow, so clicks on either forward to
     * onPickupClick of the same model.
     */
    public static class PickupClickListener implements View.OnClickListener {

        private MapViewModel viewModel;

        public PickupClickListener bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onPickupClick(view);
        }
    }

    /**
     * Forwards clicks on the header icon to onHeaderIconClick of the bound MapViewModel.
     */
    public static class HeaderIconClickListener implements View.OnClickListener {

        private MapViewModel viewModel;

        public HeaderIconClickListener bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onHeaderIconClick(view);
        }
    }

    /**
     * Forwards clicks on the clear-destination icon to onClearDestinationClick; the icon's
     * visibility is bound separately from clearDestinationVisibility.
     */
    public static class ClearDestinationClickListener implements View.OnClickListener {

        private MapViewModel viewModel;

        @Override
        public void onClick(View view) {
            this.viewModel.onClearDestinationClick(view);
        }

        public ClearDestinationClickListener bindViewModel(MapViewModel mapViewModel) {
            this.viewModel = mapViewModel;
            if (mapViewModel == null) {
                return null;
            }
            return this;
        }
    }

    /* Pushes view model changes made inside the passengers view back into the bound live data. */
    private class AddRemovePassengersViewModelListener implements InverseBindingListener {

        @Override // androidx.databinding.InverseBindingListener
        public void onChange() {
            LiveData viewModelLiveData = PlanTripBottomSheetBinding.this.addRemovePassengersView.getViewModelLiveData();
            MutableLiveData<MapViewModel> mutableLiveData = PlanTripBottomSheetBinding.this.mapViewModelLiveData;
            if (mutableLiveData != null) {
                mutableLiveData.setValue((MapViewModel) viewModelLiveData.getValue());
            }
        }
    }

    /* Pushes view model changes made inside the origin confirm button back into the bound live data. */
    private class OriginConfirmButtonViewModelListener implements InverseBindingListener {

        @Override // androidx.databinding.InverseBindingListener
        public void onChange() {
            LiveData viewModelLiveData = PlanTripBottomSheetBinding.this.originConfirmButtonView.getViewModelLiveData();
            MutableLiveData<BottomViewModel> mutableLiveData = PlanTripBottomSheetBinding.this.bottomViewModelLiveData;
            if (mutableLiveData != null) {
                mutableLiveData.setValue((BottomViewModel) viewModelLiveData.getValue());
            }
        }
    }
}

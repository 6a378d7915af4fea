/*
 * Ties the passengers sheet layout to its base binding class: eight views are gathered into a
 * fixed array and handed to the base constructor, and a dirty-bit word records whether a rebind is
 * pending. A change reported on local field 0 sets bit 1, and invalidateAll sets bit 2.
 * executeBindings only clears that word and writes no values into the views, so a pass simply ends
 * the pending state.
 */
package via.rider.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import bubble.dan.R;

import com.airbnb.lottie.LottieAnimationView;

import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.MapViewModel;

public class PassengersSheetBinding extends PassengersSheetBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots 1 through 7 of the eight-view array; slot 0, the root layout, is
     * found by its binding tag instead of by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 1 records a change on local field 0, bit 2 a full invalidation; zero means nothing is
     * pending.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.llChangePlusOneTypesCollapsedTop, 1);
        sViewsWithIds.put(R.id.flDraggingArrowButton, 2);
        sViewsWithIds.put(R.id.tvHeaderSubtitle, 3);
        sViewsWithIds.put(R.id.lavLottieLoadingProgress, 4);
        sViewsWithIds.put(R.id.svMain, 5);
        sViewsWithIds.put(R.id.llChangePassengersList, 6);
        sViewsWithIds.put(R.id.footer, 7);
    }

    public PassengersSheetBinding(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // 8 is the size of the view array, slots 0 to 7, which the private constructor unpacks
        // into the base fields.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 8, sIncludes, sViewsWithIds));
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 2 instead of ORing it, which also drops bit 1; nothing is lost because the
            // next pass only clears the word.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled;
        // Variable id 1 is accepted and forwarded; any other id returns false so the caller knows
        // this layout does not declare it.
        if (1 == variableId) {
            setViewModelLiveData((MutableLiveData) variable);
        } else {
            handled = false;
            return handled;
        }
        handled = true;
        return handled;
    }

    private boolean onChangeViewModelLiveData(MutableLiveData<MapViewModel> mutableLiveData, int fieldId) {
        // Only field id 0 marks bit 1; other ids return false and leave the flags as they were.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observable slot, matching the count of 1 given to the base
        // constructor.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeViewModelLiveData((MutableLiveData) object, fieldId);
    }

    @Override // via.rider.databinding.PassengersSheetBindingBase
    public void setViewModelLiveData(@Nullable MutableLiveData<MapViewModel> mutableLiveData) {
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the word under the lock is the whole pass, so hasPendingBindings turns
            // false until the next change or invalidation.
            this.mDirtyFlags = 0L;
        }
    }

    private PassengersSheetBinding(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // The casts must follow the base constructor's parameter order and the slot numbers in
        // sViewsWithIds; the 1 is the number of observable slots.
        super(dataBindingComponent, view, 1, (RelativeLayout) objArr[0], (FrameLayout) objArr[2], (View) objArr[7], (LottieAnimationView) objArr[4], (LinearLayout) objArr[6], (LinearLayout) objArr[1], (NestedScrollView) objArr[5], (SizeAdjustingTextView) objArr[3]);
        // All bits set marks the binding dirty until invalidateAll below replaces the word with 2.
        this.mDirtyFlags = -1L;
        // The root layout was located through its tag, so the tag is cleared once it sits in a
        // field.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}

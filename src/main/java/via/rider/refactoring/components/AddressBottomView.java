package via.rider.refactoring.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import bubble.dan.R;
import via.rider.bindings.PassengersSheetBinding;
import via.rider.bindings.PlanTripBottomSheetBinding;
import via.rider.viewmodel.MapViewModel;

/**
 * The address sheet under the map: pickup and dropoff rows (with suggestions when expanded), or
 * the passengers sheet.
 */
public class AddressBottomView extends ViewModelLayout<MapViewModel> {
    public enum ViewType {
        PICKUP_DROPOFF, POI_SELECTION, MANUAL_SELECTION, PASSENGERS
    }

    private final PlanTripBottomSheetBinding planTripBinding;
    private final PassengersSheetBinding passengersBinding;
    private ViewType viewType = ViewType.PICKUP_DROPOFF;

    public AddressBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        planTripBinding = DataBindingUtil.inflate(inflater, R.layout.plan_trip_bottom_sheet, this, true);
        passengersBinding = DataBindingUtil.inflate(inflater, R.layout.passengers_sheet, this, true);
        if (context instanceof LifecycleOwner) {
            planTripBinding.setLifecycleOwner((LifecycleOwner) context);
            passengersBinding.setLifecycleOwner((LifecycleOwner) context);
        }
        showViewType(viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setViewModel(LiveData<MapViewModel> liveData) {
        super.setViewModel(liveData);
        planTripBinding.setViewModelLiveData((MutableLiveData<MapViewModel>) liveData);
        passengersBinding.setViewModelLiveData((MutableLiveData<MapViewModel>) liveData);
    }

    /** The plan-trip sheet's confirm button follows the bottom buttons' model, which the map model holds. */
    @Override
    protected void render(MapViewModel viewModel) {
        planTripBinding.setDestinationLiveData(viewModel.getBottomViewModel());
    }

    /** Point-of-interest and manual selection keep the sheet to its header while the rider moves the map. */
    public void showViewType(ViewType type) {
        viewType = type;
        boolean passengers = type == ViewType.PASSENGERS;
        planTripBinding.getRoot().setVisibility(passengers ? GONE : VISIBLE);
        passengersBinding.getRoot().setVisibility(passengers ? VISIBLE : GONE);
        planTripBinding.llExpandedTop.setVisibility(type == ViewType.PICKUP_DROPOFF ? VISIBLE : GONE);
    }

    public ViewType getCurrentViewType() {
        return viewType;
    }

    /** 3 expands the sheet (the suggestions show), 4 collapses it. */
    public void setBottomSheetState(int state, ViewType type) {
        showViewType(type);
        planTripBinding.rvSuggestions.setVisibility(state == 3 ? VISIBLE : GONE);
    }

    /** The height the collapsed sheet covers. */
    public int getPeekHeight() {
        return getVisibility() == VISIBLE ? getHeight() : 0;
    }

    public void refresh() {
        planTripBinding.invalidateAll();
    }
}

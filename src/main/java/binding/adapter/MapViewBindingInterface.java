/*
 * Declares the adapters that bind a live markers view model onto the custom map view and report
 * back when the map replaces it.
 */
package binding.adapter;

import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.LiveData;

import via.rider.refactoring.components.CustomMapView;
import via.rider.viewmodel.MarkersViewModel;

/** Binds the booking markers view model to the map. */
public interface MapViewBindingInterface {
    void setBookingMarkersViewModel(CustomMapView view, LiveData<MarkersViewModel> viewModel);

    void setBookingMarkersViewModelAttrChanged(CustomMapView view, InverseBindingListener listener);
}

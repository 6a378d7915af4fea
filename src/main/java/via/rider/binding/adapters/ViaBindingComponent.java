/*
 * Supplies the objects the data-binding framework asks for: the BindingAdapters instance, an empty
 * base-view binding and a map-view binding. Each is created once along with the component, and
 * each getter returns that same object on every call, so all bindings built with one component
 * share them.
 */
package via.rider.binding.adapters;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import binding.adapter.BaseViewBindingInterface;
import binding.adapter.MapViewBindingInterface;
import via.rider.refactoring.components.CustomMapView;
import via.rider.viewmodel.MarkersViewModel;

/** The app's data-binding component: its adapter instances. */
public class ViaBindingComponent implements DataBindingComponent {
    private final BindingAdapters bindingAdapters = new BindingAdapters();

    /** The map views never replace their view model, so there is nothing for the binding to write back. */
    private final BaseViewBindingInterface baseViewBindingInterface = (view, listener) -> {
    };

    private final MapViewBindingInterface mapViewBindingInterface = new MapViewBindingInterface() {
        @Override
        public void setBookingMarkersViewModel(CustomMapView view, LiveData<MarkersViewModel> viewModel) {
            // Hands the view the LiveData itself, not its current value.
            view.setBookingMarkersViewModel(viewModel);
        }

        // The inverse listener is dropped, so changes on the map view never write back to the
        // bound LiveData.
        @Override
        public void setBookingMarkersViewModelAttrChanged(CustomMapView view, androidx.databinding.InverseBindingListener listener) {
        }
    };

    @Override
    public BindingAdapters getBindingAdapters() {
        return bindingAdapters;
    }

    @Override
    public BaseViewBindingInterface getBaseViewBindingInterface() {
        return baseViewBindingInterface;
    }

    @Override
    public MapViewBindingInterface getMapViewBindingInterface() {
        return mapViewBindingInterface;
    }
}

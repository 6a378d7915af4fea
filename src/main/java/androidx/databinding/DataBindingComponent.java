package androidx.databinding;

import binding.adapter.BaseViewBindingInterface;
import binding.adapter.MapViewBindingInterface;
import via.rider.binding.adapters.BindingAdapters;

/** The app's binding adapters that are instance methods, as the data-binding build step declares them. */
public interface DataBindingComponent {
    BindingAdapters getBindingAdapters();

    BaseViewBindingInterface getBaseViewBindingInterface();

    MapViewBindingInterface getMapViewBindingInterface();
}

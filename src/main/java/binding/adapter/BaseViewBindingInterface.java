package binding.adapter;

import android.view.View;

import androidx.databinding.InverseBindingListener;

/** Two-way binding of a view's view model: the listener hears when the view replaces it. */
public interface BaseViewBindingInterface {
    void setViewModelAttrChanged(View view, InverseBindingListener listener);
}

// Stand-in for androidx.databinding.ViewDataBinding (data-binding runtime, not served by Maven Central):
// finds the bound views, watches the observables and live data a binding registers, and runs its
// executeBindings at once when something changed (no frame scheduling; live data that hands back the
// value it last gave, as a two-way write-back does, is no change).
package androidx.databinding;

import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import bubble.dan.R;

public abstract class ViewDataBinding extends BaseObservable {
    protected final DataBindingComponent mBindingComponent;
    private final View root;
    private final Object[] registered;
    private final Object[] listeners;
    private ViewDataBinding containingBinding;
    private LifecycleOwner lifecycleOwner;
    private boolean executing;
    private boolean rebindRequested;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = bindingComponent;
        this.root = root;
        this.registered = new Object[localFieldCount];
        this.listeners = new Object[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected void ensureBindingComponentIsNotNull(Class<?> oneExample) {
        if (mBindingComponent == null) {
            throw new IllegalStateException("Required DataBindingComponent is null in class " + getClass().getSimpleName()
                    + ". A BindingAdapter in " + oneExample.getCanonicalName() + " is not static; set a DataBindingComponent.");
        }
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        lifecycleOwner = owner;
        for (int i = 0; i < registered.length; i++) {
            if (registered[i] instanceof LiveData && listeners[i] != null) {
                ((LiveData<?>) registered[i]).removeObserver(castObserver(listeners[i]));
                observe(i, (LiveData<?>) registered[i]);
            }
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (registered[localFieldId] == observable) return false;
        unregister(localFieldId);
        registered[localFieldId] = observable;
        if (observable != null) {
            Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    handleFieldChange(localFieldId, sender, propertyId);
                }
            };
            listeners[localFieldId] = callback;
            observable.addOnPropertyChangedCallback(callback);
        }
        return true;
    }

    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        if (registered[localFieldId] == liveData) return false;
        unregister(localFieldId);
        registered[localFieldId] = liveData;
        if (liveData != null) observe(localFieldId, liveData);
        return true;
    }

    private void observe(int localFieldId, LiveData<?> liveData) {
        Object[] last = {new Object()};
        Observer<Object> observer = value -> {
            if (value != last[0]) handleFieldChange(localFieldId, liveData, 0);
            last[0] = value;
        };
        listeners[localFieldId] = observer;
        if (lifecycleOwner != null) {
            castLiveData(liveData).observe(lifecycleOwner, observer);
        }
    }

    private void unregister(int localFieldId) {
        Object old = registered[localFieldId];
        Object listener = listeners[localFieldId];
        if (old instanceof Observable && listener != null) {
            ((Observable) old).removeOnPropertyChangedCallback((Observable.OnPropertyChangedCallback) listener);
        } else if (old instanceof LiveData && listener != null) {
            ((LiveData<?>) old).removeObserver(castObserver(listener));
        }
        registered[localFieldId] = null;
        listeners[localFieldId] = null;
    }

    @SuppressWarnings("unchecked")
    private static Observer<Object> castObserver(Object listener) {
        return (Observer<Object>) listener;
    }

    @SuppressWarnings("unchecked")
    private static LiveData<Object> castLiveData(LiveData<?> liveData) {
        return (LiveData<Object>) liveData;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) requestRebind();
    }

    /**
     * Unlike the library, this never waits for the lifecycle owner to reach STARTED: a change made
     * while the owner is stopped rebinds at once.
     */
    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
        } else if (executing) {
            rebindRequested = true;
        } else {
            executePendingBindings();
        }
    }

    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
            return;
        }
        // A nested call made while bindings run executes them again at once, inside the current
        // pass; the library instead requests a rebind and returns.
        executing = true;
        try {
            do {
                rebindRequested = false;
                if (hasPendingBindings()) executeBindings();
            } while (rebindRequested);
        } finally {
            executing = false;
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other.hasPendingBindings()) other.executeBindings();
    }

    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) included.containingBinding = this;
    }

    protected void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    static ViewDataBinding getBinding(View view) {
        return view == null ? null : (ViewDataBinding) view.getTag(R.id.dataBinding);
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return ContextCompat.getColor(view.getContext(), resourceId);
    }

    protected static void setBindingInverseListener(ViewDataBinding binder, InverseBindingListener oldListener,
                                                    PropertyChangedInverseListener listener) {
        if (oldListener != listener) {
            if (oldListener instanceof PropertyChangedInverseListener) {
                binder.removeOnPropertyChangedCallback((PropertyChangedInverseListener) oldListener);
            }
            if (listener != null) binder.addOnPropertyChangedCallback(listener);
        }
    }

    /**
     * Walks the layout: the root is slot 0, a view tagged "binding_N" is slot N, a view whose id the
     * map names takes that slot, and an included layout's root (tagged "layout/NAME_0") becomes, in its
     * slot, the binding of that layout. Views of another binding (a layout a child view inflated) are skipped.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
                                    IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (bindings[0] != view && getBinding(view) != null) return;
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            bindings[Integer.parseInt(((String) tag).substring(8))] = view;
        } else if (tag instanceof String && ((String) tag).startsWith("layout/") && includes != null && bindings[0] != view) {
            String name = ((String) tag).substring(7, ((String) tag).lastIndexOf('_'));
            // Every view group's include list is searched, and the first entry with the name wins;
            // the library looks only in the list of the include's parent group.
            for (int i = 0; i < includes.layouts.length; i++) {
                if (includes.layouts[i] == null) continue;
                for (int j = 0; j < includes.layouts[i].length; j++) {
                    if (includes.layouts[i][j].equals(name)) {
                        bindings[includes.indexes[i][j]] = DataBindingUtil.bind(component, view, includes.layoutIds[i][j]);
                        return;
                    }
                }
            }
        }
        if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(component, group.getChildAt(i), bindings, includes, viewsWithIds);
            }
        }
    }

    /** The layouts each view group of a binding includes, with their slots. */
    protected static class IncludedLayouts {
        final String[][] layouts;
        final int[][] indexes;
        final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    /** An inverse listener that fires when the watched binding reports the property (or all of them). */
    protected abstract static class PropertyChangedInverseListener extends Observable.OnPropertyChangedCallback
            implements InverseBindingListener {
        final int propertyId;

        public PropertyChangedInverseListener(int propertyId) {
            this.propertyId = propertyId;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (propertyId == this.propertyId || propertyId == 0) onChange();
        }
    }
}

/*
 * A FrameLayout base that holds one observable view model at a time, hangs a single shared change
 * callback on it, and calls the subclass's render when the model is bound and on each property
 * change. setViewModel reads the live data's current value once per call and does not subscribe to
 * the live data, so a later value is drawn only when setViewModel runs again. setBottomMargin is a
 * static helper that edits a view's margin directly, either at once or animated over 200 ms.
 */
package via.rider.refactoring.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.Observable;
import androidx.lifecycle.LiveData;

/**
 * A map-screen view bound to a view model (given as live data): it draws the model when bound and
 * again whenever the model reports a change.
 */
public abstract class ViewModelLayout<VM extends Observable> extends FrameLayout {
    private LiveData<VM> viewModelLiveData;
    private VM viewModel;
    private final Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Draws the field, not the sender: the callback is only ever registered on the current
            // model, so the two are the same object.
            render(viewModel);
        }
    };

    public ViewModelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(LiveData<VM> liveData) {
        viewModelLiveData = liveData;
        VM model = liveData == null ? null : liveData.getValue();
        // Rebinding the same model, or null to null, stops here after storing the live data, so
        // the callback is never added twice and nothing is redrawn. Unbinding to null removes the
        // callback but leaves the last drawing on screen.
        if (model == viewModel) return;
        // The old model is detached first so its later changes no longer trigger render on this
        // view.
        if (viewModel != null) viewModel.removeOnPropertyChangedCallback(callback);
        viewModel = model;
        if (model != null) {
            model.addOnPropertyChangedCallback(callback);
            render(model);
        }
    }

    public LiveData<VM> getViewModelLiveData() {
        return viewModelLiveData;
    }

    protected VM getViewModel() {
        return viewModel;
    }

    protected abstract void render(VM viewModel);

    /** Moves a view up off the screen's bottom edge, at once or animated. */
    public static void setBottomMargin(View view, int margin, boolean animate) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The layout params must be MarginLayoutParams or the cast above throws; a view without
        // params, or already at the target margin, is left as is.
        if (params == null || params.bottomMargin == margin) return;
        if (!animate) {
            params.bottomMargin = margin;
            view.setLayoutParams(params);
            return;
        }
        // Animates from the current margin to the target, e.g. 0 to 120 px, mutating the same
        // params object and setting it back each frame so layout runs again.
        ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, margin).setDuration(200);
        animator.addUpdateListener(a -> {
            params.bottomMargin = (int) a.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }
}

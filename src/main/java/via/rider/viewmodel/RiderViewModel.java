package via.rider.viewmodel;

import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

import mvvm.core.BaseStateViewModel;
import via.rider.ViaRiderApplication;

/** A view model of the map screen; it may also take the results of screens it opened. */
public abstract class RiderViewModel extends BaseStateViewModel {
    /** The request codes of the screens whose results this view model takes. */
    public Collection<Integer> getRequestCodes() {
        return Collections.emptyList();
    }

    /** True when the result was taken. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected static String getString(int resId, Object... args) {
        return ViaRiderApplication.getInstance().getString(resId, args);
    }
}

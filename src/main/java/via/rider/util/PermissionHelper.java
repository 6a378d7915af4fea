package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.function.Consumer;

/**
 * Asks for runtime permissions. The callback gets true when all are granted (at once if they already
 * are), else false once the rider answered. Pending callbacks are kept by request code for every
 * helper, so the activity may forward the answer through any instance.
 */
public class PermissionHelper {
    public static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};
    private static final SparseArray<Consumer<Boolean>> pending = new SparseArray<>();

    public void requestPermissions(Activity activity, int requestCode, Consumer<Boolean> callback, String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.accept(true);
        } else {
            pending.put(requestCode, callback);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Consumer<Boolean> callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.accept(granted);
    }
}

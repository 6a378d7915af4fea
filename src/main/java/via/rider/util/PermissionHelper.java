package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import bubble.dan.R;

/**
 * Asks for runtime permissions. The callback gets true when all are granted (at once if they already
 * are), else false once the rider answered. Pending callbacks are kept by request code for every
 * helper, so the activity may forward the answer through any instance.
 */
public class PermissionHelper {
    public static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final SparseArray<Consumer<Boolean>> pending = new SparseArray<>();
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    public void requestPermissions(Activity activity, int requestCode, Consumer<Boolean> callback, String[] permissions) {
        lastActivity = new WeakReference<>(activity);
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

    /** After a denial: whether Android will no longer ask (the rider chose "don't ask again"). */
    public boolean isPermanentlyDenied(String[] permissions) {
        Activity activity = lastActivity.get();
        if (activity == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Asks whether to open the app's settings to allow the permission; the callback gets the answer. */
    public static void showSettingsPrompt(Activity activity, String message, Consumer<Boolean> callback) {
        DialogUtils.showConfirmationDialog(activity, message, activity.getString(R.string.permission_open_settings),
                (dialog, which) -> callback.accept(true), activity.getString(R.string.cancel), (dialog, which) -> callback.accept(false), false);
    }
}

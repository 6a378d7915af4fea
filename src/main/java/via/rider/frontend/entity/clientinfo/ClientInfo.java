/*
 * Builds a serializable description of the device from Android. The field initializers read os,
 * osVersion and locale when the object is created. The Context constructor also reads the device's
 * ANDROID_ID and the package's version name.
 */
package via.rider.frontend.entity.clientinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.Serializable;
import java.util.Locale;

/**
 * Describes this installation to the backend: app version, device, OS and language.
 */
public class ClientInfo implements Serializable {
    private String appVersion;
    private String deviceId;
    private String os = "android";
    private String osVersion = Build.VERSION.RELEASE;
    private String locale = Locale.getDefault().toLanguageTag();

    /**
     * Leaves appVersion and deviceId null; only the field initializers run.
     */
    public ClientInfo() {
    }

    public ClientInfo(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot look up its own info, the version becomes an empty string
            // rather than null.
            appVersion = "";
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}

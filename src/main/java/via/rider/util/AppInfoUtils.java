/*
 * Looks up this app's own package info and formats its version name and code through the
 * about_version string resource.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import bubble.dan.R;

public class AppInfoUtils {
    /** "Version <name> (<code>)" of the installed app. */
    public static String getVersionText(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getString(R.string.about_version, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string comes back when the package manager cannot find the package.
            return "";
        }
    }
}

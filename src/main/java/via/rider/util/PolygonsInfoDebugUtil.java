package via.rider.util;

import android.widget.Toast;

import via.rider.ViaRiderApplication;
import via.rider.managers.AppThemeManager;

/** In test mode, tells the tester which service areas a point lies in. */
public class PolygonsInfoDebugUtil {
    private static String polygonsInfo;

    public static boolean isEnabled() {
        return AppThemeManager.testMode.isEnabled();
    }

    public static void setPolygonsInfo(String info) {
        polygonsInfo = info;
    }

    public static void showPolygonsInfo() {
        Toast.makeText(ViaRiderApplication.getInstance(), polygonsInfo == null ? "no service area info" : polygonsInfo, Toast.LENGTH_LONG).show();
    }
}

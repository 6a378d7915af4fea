package via.rider.util;

import android.content.Context;
import android.net.Uri;

/** Where a picked image is, as text for intents and storage; null when none was picked. */
public class ImageUtils {
    public static String getImagePath(Context context, Uri image) {
        return image == null ? null : image.toString();
    }
}

/*
 * Reads raw resources, input streams and asset files into memory or strings for callers that need
 * text content.
 */
package via.rider.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class IoUtils {

    public static InputStream openRawResource(Context ctx, int resourceId){
        return ctx.getResources().openRawResource(resourceId);
    }

    public static String readStream(InputStream is) {
        // The \A delimiter matches only the start of input, so the single token is the whole
        // stream; an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns null for a null context or when opening or reading the asset throws; otherwise the
     * bytes are decoded as UTF-8.
     */
    public static String readAsset(Context context, String filename) {
        String jsonAsset = null;
        if(context!=null){
            try (InputStream is = context.getAssets().open(filename)) {
                int size = is.available();

                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                jsonAsset = new String(buffer, StandardCharsets.UTF_8);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return jsonAsset;
    }
}

/*
 * Loads a real PNG file into a sized ImageView through ImageLoader and expects the success
 * callback, the view's drawable and the drawable's width to agree. It then points the placeholder
 * variant at a file that doesn't exist and at a null URL, and expects the view to end up with a
 * drawable both times. Runs under Robolectric so views and resources work without a device.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import bubble.dan.R;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * A fresh directory for each test, removed afterwards; both the PNG and the missing file's
     * path live in it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsTheImageIntoItsViewOrShowsThePlaceholder() throws Exception {
        File png = folder.newFile("logo.png");
        // A 40 by 30 image is written as a real PNG file so the loader has something to decode
        // from a file URI.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", png);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is 80 by 60, twice the image in each direction; the check below expects the
        // drawable to be 80 wide, so the image is expected scaled to the view's width rather than
        // kept at 40.
        view.setLayoutParams(new ViewGroup.LayoutParams(80, 60));
        // Null stands for onError, so either callback adds one entry and the wait below ends even
        // when loading fails.
        List<Drawable> loaded = new ArrayList<>();
        ImageLoader.loadImage(png.toURI().toString(), view, new ImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(Drawable drawable) {
                loaded.add(drawable);
            }

            @Override
            public void onError() {
                loaded.add(null);
            }
        });
        BackendRule.waitFor(() -> !loaded.isEmpty());
        assertNotNull(loaded.get(0));
        // The drawable handed to onSuccess must be the very one set on the view.
        assertSame(loaded.get(0), view.getDrawable());
        assertEquals(80, view.getDrawable().getIntrinsicWidth());

        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        icon.setLayoutParams(new ViewGroup.LayoutParams(24, 24));
        ImageLoader.loadImageWithPlaceholder(new File(folder.getRoot(), "missing.png").toURI().toString(), R.drawable.ic_back_arrow, icon);
        // The file doesn't exist, so the only drawable that can appear is the placeholder.
        BackendRule.waitFor(() -> icon.getDrawable() != null);
        // The icon already holds a drawable from the step above, so this only checks that a null
        // URL leaves it with one.
        ImageLoader.loadImageWithPlaceholder(null, R.drawable.ic_back_arrow, icon);
        assertNotNull(icon.getDrawable());
    }
}

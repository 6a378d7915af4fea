/*
 * Seeds the favorites repository with two custom places and one home place, opens the favorites
 * screen, and reads each row's name straight from the list adapter. It then taps one row's remove
 * icon and confirms the dialog. Finally it checks that the list and the repository each lost that
 * entry while the home favorite stayed.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bubble.dan.R;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void listsHomeWorkThenCustomAndRemovesOneAfterConfirmation() {
        FavoritesAddressRepository repository = AccountCacheHolder.getInstance().getFavoritesRepository();
        repository.add(new SerializableFavorite(40.7128, -74.006, "City Hall Park", 0, "Court"));
        repository.add(new SerializableFavorite(40.7678, -73.9718, "Central Park Zoo", 0, "Zoo"));
        // The type 2 entry is the one getHomeFavorite returns at the end; the two type 0 entries
        // are the custom ones.
        repository.add(new SerializableFavorite(40.7506, -73.9935, "Penn Station", 2, "Home"));

        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.custom_favorites_list);
        String[] rows = new String[list.getAdapter().getCount()];
        // Each row is inflated with a null convert view, so names are read without the list laying
        // out or scrolling.
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvFavoriteRowName)).getText().toString();
        }
        // Home and Work rows come first, then the custom places in the order they were added.
        assertEquals("[Home, Work, Court, Zoo]", java.util.Arrays.toString(rows));

        // Index 3 is Zoo, per the order just asserted.
        list.getAdapter().getView(3, null, list).findViewById(R.id.ivFavoriteRowRemove).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Zoo from your favorites?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, repository.getCustomFavorites(false).size());
        assertTrue(repository.getHomeFavorite().getDesc().startsWith("Penn"));
    }
}

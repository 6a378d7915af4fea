/*
 * Tests the favorite-location editor as the favorites list opens it, with fine location granted
 * and the device placed first. The editor turns the map's center into the address label; the tests
 * poll that label until it settles, and moving the camera changes it. One test searches, picks a
 * suggestion, saves, and hands the result back to the list. Others check that bad names are
 * refused, that the home favorite is edited in place from its row, and that saving is disabled
 * outside a service area. The favorites repository is app-wide state that the tests seed before an
 * action and read after it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import bubble.dan.R;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.frontend.entity.servicearea.ServiceArea;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.ServiceAreaRepository;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

@RunWith(RobolectricTestRunner.class)
public class FavoritePickupDropoffActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Taken from the app-wide holder, so it contains whatever the editor writes; the tests read it
     * after saving.
     */
    private final FavoritesAddressRepository favorites = AccountCacheHolder.getInstance().getFavoritesRepository();

    /**
     * getMapAsync hands over the map through a callback, so this waits until the callback has run.
     */
    private static GoogleMap map(Activity activity) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) activity.findViewById(R.id.favorites_map)).getMapAsync(map::set);
        BackendRule.waitFor(() -> map.get() != null);
        return map.get();
    }

    private static String address(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvFavoriteAddress)).getText().toString();
    }

    /** Opens the editor as the favorites list's add button does, with the rider at Bryant Park. */
    private Intent editorIntent;

    /**
     * Grants location and places the device before the add click, so the editor starts at that
     * position; the started intent is kept in editorIntent so the list can later receive the
     * editor's result for it.
     */
    private FavoritePickupDropoffActivity openEditor(FavoritesActivity list) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Device.placeAt(40.7537, -73.9830);
        list.findViewById(R.id.toolbar_add_favorite).performClick();
        editorIntent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(FavoritePickupDropoffActivity.class, editorIntent).setup().get();
    }

    @Test
    public void pinAddressSearchChooseAndSaveReturnsTheFavoriteToTheList() throws Exception {
        // Seeds two recent addresses into the history preferences before any screen opens, so the
        // search has a Recent section to show.
        RuntimeEnvironment.getApplication().getSharedPreferences("address_history", Context.MODE_PRIVATE).edit().putString("history",
                BaseRequest.MAPPER.writeValueAsString(List.of(new SerializableAddress(40.7527, -73.9772, "89 E 42nd St, New York, NY 10017", "Grand Central Terminal"),
                        new SerializableAddress(40.7359, -73.9911, "E 14th St & Broadway, New York, NY 10003", "Union Square")))).commit();
        ActivityController<FavoritesActivity> listController = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritePickupDropoffActivity activity = openEditor(listController.get());

        // The first address comes from the device position set in openEditor.
        BackendRule.waitFor(() -> address(activity).equals("42nd St & 6th Ave, New York, NY 10018"));
        // Moving the camera changes the map center, and the address label then updates
        // asynchronously.
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7612, -73.9778), 17));
        BackendRule.waitFor(() -> address(activity).equals("11 W 53rd St, New York, NY 10019"));

        // Tapping the card opens the search field.
        activity.findViewById(R.id.pu_do_card_view).performClick();
        ((EditText) activity.findViewById(R.id.etFavoriteSearch)).setText("42nd");
        RecyclerView suggestions = activity.findViewById(R.id.rvFavoriteSuggestions);
        // Five rows are expected: two section headers and three places, as the assertion below
        // lists them.
        BackendRule.waitFor(() -> suggestions.getAdapter().getItemCount() == 5);
        // Measured and laid out by hand so that the RecyclerView creates child views for all five
        // rows; the 5000 height limit leaves room for every row.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        suggestions.layout(0, 0, 1000, suggestions.getMeasuredHeight());
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            View row = suggestions.getChildAt(i);
            TextView header = row.findViewById(R.id.tvSuggestionHeader), name = row.findViewById(R.id.tvSuggestionName);
            // A row shows either a header or a name, and the visible one is recorded.
            rows[i] = (header.getVisibility() == View.VISIBLE ? header : name).getText().toString();
        }
        assertEquals("[Places, Grand Central Terminal, Bryant Park, Recent, Grand Central Terminal]", java.util.Arrays.toString(rows));

        // Child 1 is the first place after the Places header.
        suggestions.getChildAt(1).performClick();
        // Runs one second of main-looper time so the camera move and the address update can
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Choosing the suggestion moves the camera to that place's exact coordinates.
        assertEquals(new LatLng(40.7527, -73.9772), activity.getMapController().getCameraTarget());
        assertEquals("89 E 42nd St, New York, NY 10017", address(activity));

        ((EditText) activity.findViewById(R.id.etFavoriteName)).setText("Office");
        activity.findViewById(R.id.set_favorite_button).performClick();
        BackendRule.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SerializableFavorite saved = favorites.getCustomFavorites(false).get(0);
        assertEquals("Office 89 E 42nd St, New York, NY 10017", saved.getName() + " " + saved.getDesc());
        assertEquals(1, new AddressHistoryRepository(activity).getHistory().size());

        // Robolectric does not route the result to the list by itself, so it is delivered by hand
        // and the list is then resumed, as after returning from the editor.
        shadowOf(listController.get()).receiveResult(editorIntent, Activity.RESULT_OK,
                shadowOf(activity).getResultIntent());
        listController.resume();
        ListView list = listController.get().findViewById(R.id.custom_favorites_list);
        assertEquals("Office", ((SerializableFavorite) list.getAdapter().getItem(2)).getName());
    }

    /**
     * Returns null when no dialog is showing, so a wait can tell a new dialog apart from one
     * already dismissed.
     */
    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void saveRefusesAnEmptyNameACustomHomeOrWorkAndATakenName() {
        // A custom favorite is seeded so that a clash with its name, written in different case,
        // can be tested.
        favorites.add(new SerializableFavorite(40.7506, -73.9935, "Penn Station", 0, "Gym"));
        FavoritePickupDropoffActivity activity = openEditor(Robolectric.buildActivity(FavoritesActivity.class).setup().get());
        BackendRule.waitFor(() -> !address(activity).isEmpty());
        // Cases: a blank name, then work, then GYM, which differs from the seeded Gym only in
        // case; each must produce its own message.
        for (String[] nameAndMessage : new String[][]{{" ", "Please enter a name for this location."},
                {"work", "A favorite with this name already exists."}, {"GYM", "A favorite with this name already exists."}}) {
            ((EditText) activity.findViewById(R.id.etFavoriteName)).setText(nameAndMessage[0]);
            activity.findViewById(R.id.set_favorite_button).performClick();
            BackendRule.waitFor(() -> nameAndMessage[1].equals(dialogMessage()));
            // Dismissed so that the next wait only matches the dialog raised by the next click.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The screen is still open and only the seeded custom favorite exists, so nothing was
        // saved.
        assertTrue(!activity.isFinishing() && favorites.getCustomFavorites(true).size() == 1);
    }

    @Test
    public void editingHomeFromItsRowMovesItAndSwapsTheRow() {
        // Seeded with the name Home; the asserts below read it back through getHomeFavorite.
        favorites.add(new SerializableFavorite(40.7506, -73.9935, "7th Ave & W 32nd St, New York, NY 10001", 2, "Home"));
        ActivityController<FavoritesActivity> listController = Robolectric.buildActivity(FavoritesActivity.class).setup();
        ListView list = listController.get().findViewById(R.id.custom_favorites_list);
        // Clicking row 0 starts the editor for that favorite, which opens in edit mode.
        list.performItemClick(null, 0, 0);
        editorIntent = shadowOf(listController.get()).getNextStartedActivity();
        FavoritePickupDropoffActivity activity = Robolectric.buildActivity(FavoritePickupDropoffActivity.class, editorIntent).setup().get();
        assertEquals("Edit favorite", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7360, -73.9910), 17));
        BackendRule.waitFor(() -> address(activity).startsWith("E 14th St"));
        activity.findViewById(R.id.set_favorite_button).performClick();
        BackendRule.waitFor(activity::isFinishing);
        // The result is delivered by hand, and then row 0 is read again.
        shadowOf(listController.get()).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());

        SerializableFavorite home = (SerializableFavorite) list.getAdapter().getItem(0);
        assertEquals("Home E 14th St & Broadway, New York, NY 10003", home.getName() + " " + home.getDesc());
        assertEquals(home.getDesc(), favorites.getHomeFavorite().getDesc());
        // There are still two rows: home was replaced in place, not added as a new row.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void savingIsOfferedOnlyInsideTheServiceArea() {
        ServiceAreaRepository areas = AccountCacheHolder.getInstance().getServiceAreaRepository();
        // One rectangle spanning latitude 40.74 to 40.78 and longitude -74.0 to -73.96; the
        // starting point 40.7537, -73.9830 lies inside it.
        areas.updateServiceAreasResponse(new ServiceAreaResponse(List.of(new ServiceArea(List.of(new via.rider.frontend.entity.location.LatLng(40.74, -74.0),
                new via.rider.frontend.entity.location.LatLng(40.74, -73.96), new via.rider.frontend.entity.location.LatLng(40.78, -73.96),
                new via.rider.frontend.entity.location.LatLng(40.78, -74.0))))));
        // finally resets the areas, because the repository is app-wide and would otherwise carry
        // into later tests.
        try {
            FavoritePickupDropoffActivity activity = openEditor(Robolectric.buildActivity(FavoritesActivity.class).setup().get());
            TextView save = activity.findViewById(R.id.set_favorite_button);
            BackendRule.waitFor(() -> !address(activity).isEmpty());
            assertTrue(save.isEnabled() && save.getText().toString().equals("Set location"));
            // Latitude 40.7127 is below 40.74, so the new center is outside the area, and the
            // check that follows expects save to be disabled without any wait.
            map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7127, -74.0134), 17));
            assertTrue(!save.isEnabled() && save.getText().toString().equals("Outside the service area"));
        } finally {
            areas.updateServiceAreasResponse(null);
        }
    }
}

/*
 * Lists the rider's home, work and custom favorites and routes add, edit and delete actions. The
 * adapter is rebuilt from the repository on every resume, with home first, work second, then the
 * custom entries. Add and edit open FavoritePickupDropoffActivity with request code 5, passing the
 * type, action (0 edit, 1 add), the favorite and a start position. onActivityResult patches the
 * adapter from the returned favorite. Deletion is confirmed in a dialog, then removed from both
 * the repository and the adapter by name.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bubble.dan.R;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.adapters.FavoritesListAdapter;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.DialogUtils;

/**
 * Activity for showing favorites
 */
public class FavoritesActivity extends BaseRiderActivity implements FavoritesListAdapter.FavoritesAdapterListener {
    private static final ViaLogger logger = ViaLogger.getLogger(FavoritesActivity.class);

    private ListView favoritesListView;
    private View addFavoriteView;

    private FavoritesAddressRepository favoritesRepository;
    private FavoritesListAdapter favoritesAdapter;

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolbar != null) {
            addFavoriteView = toolbar.findViewById(R.id.toolbar_add_favorite);
            addFavoriteView.setOnClickListener(this::onAddFavoriteClicked);
        }

        favoritesListView = findViewById(R.id.custom_favorites_list);

        // The repository comes from the shared account cache and backs both the list and
        // deletions.
        favoritesRepository = AccountCacheHolder.getInstance().getFavoritesRepository();
    }

    private void onAddFavoriteClicked(View view) {
        // The toolbar add button always opens the editor for a custom favorite (type 0) in add
        // mode with no existing favorite.
        openFavoriteEditor(0, 1, null);
    }

    /**
     * Positions 0 and 1 are always the home and work slots, whatever the repository returns for
     * them. The same pin feature flag the editor uses is passed to the adapter.
     */
    private FavoritesListAdapter createAdapter() {
        List<SerializableFavorite> list = new ArrayList<>();
        list.add(favoritesRepository.getHomeFavorite());
        list.add(favoritesRepository.getWorkFavorite());
        list.addAll(favoritesRepository.getCustomFavorites(false));
        favoritesAdapter = new FavoritesListAdapter(FavoritesActivity.this, list, AccountCacheHolder.getInstance().getFeatureFlags().isFavoriteMarkerPinEnabled());
        favoritesAdapter.setListener(FavoritesActivity.this);
        return favoritesAdapter;
    }

    private void deleteFavorite(SerializableFavorite favorite, DialogInterface dialog, int which) {
        // The list changes only when the repository reports a successful delete; the adapter is
        // created first if it is still missing.
        if (favoritesRepository.deleteFavorite(favorite.getName())) {
            if (favoritesAdapter == null) {
                favoritesAdapter = createAdapter();
            }
            favoritesAdapter.removeFavorite(favorite.getName());
            logger.info("Remove favorite");
        }
    }

    // Favorite types: 0 = other, 1 = work, 2 = home; actions: 0 = edit, 1 = add
    private void onFavoriteItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Only the home (2) and work (1) slots are handled here; taps on other items open nothing.
        // An empty name means the slot is unset, so the editor opens in add mode. For example, a
        // home slot with no name calls openFavoriteEditor(2, 1, favorite).
        SerializableFavorite favorite = favoritesAdapter.getItem(position);
        switch (favorite.getType()) {
            case 2:
                openFavoriteEditor(2, TextUtils.isEmpty(favorite.getName())
                        ? 1
                        : 0, favorite);

                break;
            case 1:
                openFavoriteEditor(1, TextUtils.isEmpty(favorite.getName()) ?
                        1
                        : 0, favorite);
                break;
        }
    }

    private void openFavoriteEditor(int addressType, int editAction, SerializableFavorite favorite) {
        Intent addFavoriteIntent = new Intent(FavoritesActivity.this, FavoritePickupDropoffActivity.class);

        addFavoriteIntent.putExtra("extra.favorite.action", editAction);
        addFavoriteIntent.putExtra("extra.favorite.address.type", addressType);
        if (favorite != null) {
            addFavoriteIntent.putExtra("extra.favorite", favorite);
            // A coordinate of exactly 0 is treated as unset and replaced by the current location;
            // latitude and longitude are checked separately.
            double latitude = favorite.getLatitude() == 0d
                    ? BaseActivity2.currentLocation().getLat()
                    : favorite.getLatitude();

            double longitude = favorite.getLongitude() == 0d
                    ? BaseActivity2.currentLocation().getLng()
                    : favorite.getLongitude();

            addFavoriteIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", latitude);
            addFavoriteIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", longitude);
        } else {
            addFavoriteIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", BaseActivity2.currentLocation().getLat());
            addFavoriteIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", BaseActivity2.currentLocation().getLng());
        }

        // Request code 5 is the value onActivityResult matches to apply the result.
        startActivityForResultWithAnimation(addFavoriteIntent, 5, R.anim.start_activity_slide_up, R.anim.activity_hold);
    }

    @Override
    public void onFavoriteEdit(SerializableFavorite favorite) {
        // Applies the same empty-name rule as the item taps, but to a favorite of any type.
        openFavoriteEditor(favorite.getType(), TextUtils.isEmpty(favorite.getName()) ? 1 : 0, favorite);
    }

    @Override
    public void onFavoriteRemove(SerializableFavorite favoriteAddressEntity) {
        DialogUtils.showConfirmationDialog(this,
                String.format(getString(R.string.favorite_remove_confirmation_message), favoriteAddressEntity.getName()),
                getString(R.string.confirm), (dialog, which) -> deleteFavorite(favoriteAddressEntity, dialog, which),
                getString(R.string.cancel), null,
                false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter is created if missing. On RESULT_OK with an original favorite, the new entry
        // is added and the original is removed by name. Without an original, the result is a new
        // favorite, so an add event is logged before it is appended.
        if (requestCode == 5) {
            if (favoritesAdapter == null) {
                favoritesAdapter = createAdapter();
            }
            if (resultCode == RESULT_OK) {
                SerializableFavorite favorite = (SerializableFavorite) data.getSerializableExtra("result.favorite.extra");
                SerializableFavorite originalFavorite = (SerializableFavorite) data.getSerializableExtra("result.original.favorite.extra");
                if (originalFavorite != null) {
                    favoritesAdapter.add(favorite);
                    favoritesAdapter.removeFavorite(originalFavorite.getName());
                } else {
                    HashMap<String, String> eventAttributes = new HashMap<>();
                    eventAttributes.put("favorite_option", "Favorite menu");
                    int favoriteType = favorite.getType();
                    String favoriteTypeString = favoriteType == 2 ? "Home" : (favoriteType == 1 ? "Work" : "Other");
                    eventAttributes.put("favorite_type", favoriteTypeString);
                    AnalyticsLogger.logCustomProperty("addfavorite", MParticle.EventType.Other, eventAttributes);
                    favoritesAdapter.add(favorite);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the editor, Android runs onActivityResult before onResume, so this
        // rebuild replaces the patched adapter with the repository's current contents.
        favoritesAdapter = createAdapter();
        favoritesListView.setAdapter(favoritesAdapter);
        favoritesListView.setOnItemClickListener(this::onFavoriteItemClicked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.favorites_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    }
}

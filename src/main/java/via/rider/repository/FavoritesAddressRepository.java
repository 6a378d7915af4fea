package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import via.rider.infra.frontend.BaseRequest;
import via.rider.model.SerializableFavorite;

/**
 * The rider's favorite places, kept on the device (SharedPreferences). Names are unique, ignoring case,
 * and there is at most one home (type 2) and one work (type 1).
 */
public class FavoritesAddressRepository {
    private static final String KEY = "favorites";
    private final SharedPreferences preferences;

    public FavoritesAddressRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    private List<SerializableFavorite> load() {
        String json = preferences.getString(KEY, null);
        try {
            return json == null ? new ArrayList<>() : BaseRequest.MAPPER.readValue(json,
                    BaseRequest.MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, SerializableFavorite.class));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private void save(List<SerializableFavorite> favorites) {
        try {
            preferences.edit().putString(KEY, BaseRequest.MAPPER.writeValueAsString(favorites)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private SerializableFavorite ofType(int type) {
        for (SerializableFavorite favorite : load()) {
            if (favorite.getType() == type) return favorite;
        }
        return new SerializableFavorite(0, 0, "", type, "");
    }

    /** The home favorite; an unset one (empty name and address) when there is none. */
    public SerializableFavorite getHomeFavorite() {
        return ofType(2);
    }

    public SerializableFavorite getWorkFavorite() {
        return ofType(1);
    }

    /** The favorites the rider named, in the order they were added; with home and work first when asked. */
    public List<SerializableFavorite> getCustomFavorites(boolean withHomeAndWork) {
        List<SerializableFavorite> result = new ArrayList<>();
        for (int type : withHomeAndWork ? new int[]{2, 1, 0} : new int[]{0}) {
            for (SerializableFavorite favorite : load()) {
                if (favorite.getType() == type) result.add(favorite);
            }
        }
        return result;
    }

    /** True when a favorite of that name was removed. */
    public boolean deleteFavorite(String name) {
        List<SerializableFavorite> favorites = load();
        boolean removed = favorites.removeIf(favorite -> favorite.getName().equalsIgnoreCase(name));
        if (removed) save(favorites);
        return removed;
    }

    /** The new favorite's id; 0 when its name, or its home or work slot, is taken. */
    public int add(SerializableFavorite favorite) {
        return put(null, favorite);
    }

    /** Replaces the original (found by name); its id, or 0 when it is gone or the new name or slot is taken. */
    public int edit(SerializableFavorite original, SerializableFavorite favorite) {
        return put(original, favorite);
    }

    private int put(SerializableFavorite original, SerializableFavorite favorite) {
        List<SerializableFavorite> favorites = load();
        int index = -1;
        int nextId = 1;
        for (int i = 0; i < favorites.size(); i++) {
            SerializableFavorite other = favorites.get(i);
            nextId = Math.max(nextId, other.getId() + 1);
            if (original != null && other.getName().equalsIgnoreCase(original.getName())) {
                index = i;
            } else if (other.getName().equalsIgnoreCase(favorite.getName()) || (favorite.getType() != 0 && other.getType() == favorite.getType())) {
                return 0;
            }
        }
        if (original != null && index < 0) return 0;
        favorite.setId(index < 0 ? nextId : favorites.get(index).getId());
        if (index < 0) {
            favorites.add(favorite);
        } else {
            favorites.set(index, favorite);
        }
        save(favorites);
        return favorite.getId();
    }
}

/*
 * Keeps the seasonal theme in one private preferences store, with entities written as JSON through
 * BaseRequest.MAPPER: the config under one key, and each icon or colour under a prefix plus its
 * name. The map style comes from a file in the app's private storage and is returned only while
 * the stored config is marked ready. clear removes only the theme keys, so the app-loaded time
 * survives it.
 */
package via.rider.repository;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import via.rider.ViaRiderApplication;
import via.rider.infra.frontend.BaseRequest;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

/**
 * The seasonal theme's stored parts (SharedPreferences, entities as JSON): the config, its icons and colours
 * by name, its map style, and when the app last finished loading with it.
 */
public class SeasonalConfigRepository {
    /**
     * Created eagerly and shared by all callers; it holds no state beyond the store it opens on
     * each call.
     */
    private static final SeasonalConfigRepository instance = new SeasonalConfigRepository();
    /**
     * Key scheme: an icon named "car" is stored under "icon.car" and a colour named "car" under
     * "color.car", so the two can share a name.
     */
    private static final String CONFIG = "config", ICON = "icon.", COLOR = "color.";

    public static SeasonalConfigRepository getInstance() {
        return instance;
    }

    /**
     * Goes through the application context, so an Activity passed in is not held, and every
     * context reaches the same "seasonal_config" file.
     */
    private SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("seasonal_config", Context.MODE_PRIVATE);
    }

    private SharedPreferences preferences() {
        return preferences(ViaRiderApplication.getInstance());
    }

    /**
     * A second put with the same key replaces the earlier value; a serialization failure is
     * rethrown unchecked and nothing is written.
     */
    private void put(String key, Object entity) {
        try {
            preferences().edit().putString(key, BaseRequest.MAPPER.writeValueAsString(entity)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setAppLoaded(Activity activity) {
        preferences(activity).edit().putLong("app_loaded_at", System.currentTimeMillis()).apply();
    }

    /** The seasonal map style (JSON) once the theme's files are all downloaded, null when there is none. */
    public String getMapStyle(Context context) {
        SeasonalConfigEntity config = getSeasonalConfig();
        File file = context.getFileStreamPath("map_style.json");
        try {
            // Null unless a config is stored, it is ready and map_style.json exists; the bytes are
            // decoded with the platform's default charset, and a read error also gives null.
            return config != null && config.isReady() && file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public SeasonalConfigEntity getSeasonalConfig() {
        // A missing key and a stored value that no longer parses both give null.
        String json = preferences().getString(CONFIG, null);
        try {
            return json == null ? null : BaseRequest.MAPPER.readValue(json, SeasonalConfigEntity.class);
        } catch (IOException e) {
            return null;
        }
    }

    public void insertOrUpdate(SeasonalConfigEntity config) {
        put(CONFIG, config);
    }

    public void insertOrUpdate(CustomIconEntity icon) {
        put(ICON + icon.getName(), icon);
    }

    public void insertOrUpdate(CustomColorEntity color) {
        put(COLOR + color.getName(), color);
    }

    public void deleteCustomIcon(String name) {
        preferences().edit().remove(ICON + name).apply();
    }

    public void deleteCustomColor(String name) {
        preferences().edit().remove(COLOR + name).apply();
    }

    /** Drops the config, icons and colours. */
    public void clear() {
        SharedPreferences.Editor editor = preferences().edit();
        // Only "config" and the two prefixes match, so "app_loaded_at" stays; all removals collect
        // in one editor and are applied together.
        for (String key : preferences().getAll().keySet()) {
            if (key.equals(CONFIG) || key.startsWith(ICON) || key.startsWith(COLOR)) editor.remove(key);
        }
        editor.apply();
    }
}

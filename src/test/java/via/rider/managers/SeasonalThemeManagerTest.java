/*
 * The seasonal theme download is tested end to end: AccountRefresher.refresh starts it, and the
 * fake backend serves the theme files. setUp turns on the "enable_app_theme" test, saves city 12,
 * and serves a map style and an icon under a folder built from the theme name and the city id.
 * Each test serves a theme config, refreshes, and waits. It then checks the stored entity, the
 * files in the app's private file directory, and the "seasonal_config" preferences, where icons
 * are kept under "icon." keys and colours under "color." keys.
 */
package via.rider.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import via.rider.frontend.entity.location.LocationInfo;
import via.rider.model.AccountRefresher;
import via.rider.repository.CityRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.entities.SeasonalConfigEntity;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class SeasonalThemeManagerTest {
    private static final String STYLE = "[{\"featureType\": \"water\"}]";
    @Rule
    public BackendRule server = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SeasonalConfigRepository repository = SeasonalConfigRepository.getInstance();
    private String folder;

    @Before
    public void setUp() {
        // The theme download only runs with this rider-configuration test flag set to true.
        server.backend.riders.riderConfiguration.putObject("abTests").put("enable_app_theme", true);
        new CityRepository(context).save(new LocationInfo(12, "Springfield"));
        // Locale.US keeps lowercasing the same on every device, so the path does not depend on the
        // device's language. A theme named "Night" gives "android/themes/night/12/".
        folder = "android/themes/" + AppThemeManager.getThemeName().toLowerCase(Locale.US) + "/12/";
        server.backend.themes.put("via-rider", folder + "map_style.json", STYLE);
        server.backend.themes.put("via-rider", folder + "pickup.png", "PNG");
    }

    /**
     * The config has a version, a time window that starts at 0 and ends at the given end, the map
     * style path, one PICKUP_MARKER icon, one PRIMARY colour, and an extra key that parsing must
     * accept.
     */
    private void serveConfig(String version, long end, String pickupPath) {
        server.backend.themes.put("via-rider", folder + "seasonal_config_live.json", "{\"version\": \"" + version
                + "\", \"expirationDateRange\": {\"start\": 0, \"end\": " + end + "}, \"mapStylePath\": \"" + folder
                + "map_style.json\", \"images\": [{\"imageName\": \"PICKUP_MARKER\", \"filePath\": \"" + folder + pickupPath
                + "\"}], \"colors\": [{\"name\": \"PRIMARY\", \"value\": \"#FF0000\"}], \"extra\": 1}");
    }

    private SharedPreferences stored() {
        return context.getSharedPreferences("seasonal_config", Context.MODE_PRIVATE);
    }

    @Test
    public void liveThemeIsDownloadedAndStoredThenAnExpiredOneClearsIt() throws Exception {
        // 86,400,000 ms is one day, so this theme is still valid when it is checked.
        long tomorrow = System.currentTimeMillis() + 86400000L;
        serveConfig("1", tomorrow, "pickup.png");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AccountRefresher.refresh(activity);
        BackendRule.waitFor(() -> repository.getSeasonalConfig() != null && repository.getSeasonalConfig().isReady());

        SeasonalConfigEntity config = repository.getSeasonalConfig();
        assertEquals("1", config.getVersion());
        assertEquals(tomorrow, config.getExpirationDate());
        assertEquals(12, config.getCityId());
        // The icon is saved under its image name, and its bytes equal the served "PNG" text.
        assertEquals("PNG", new String(Files.readAllBytes(context.getFileStreamPath("PICKUP_MARKER.png").toPath())));
        assertEquals(STYLE, repository.getMapStyle(context));
        assertTrue(stored().contains("icon.PICKUP_MARKER"));
        assertTrue(stored().getString("color.PRIMARY", "").contains("#FF0000"));
        // Only what the config lists is stored, so no keys appear for other icons or colours.
        assertFalse(stored().contains("icon.DROPOFF_MARKER") || stored().contains("color.ACCENT"));

        // An end time one second in the past makes version "2" expired. Refreshing then removes
        // the entity, its preference keys and the map style file.
        serveConfig("2", System.currentTimeMillis() - 1000, "pickup.png");
        AccountRefresher.refresh(activity);
        BackendRule.waitFor(() -> repository.getSeasonalConfig() == null);
        assertFalse(stored().contains("icon.PICKUP_MARKER") || stored().contains("color.PRIMARY"));
        assertFalse(context.getFileStreamPath("map_style.json").exists());
        assertNull(repository.getMapStyle(context));
    }

    @Test
    public void aFailedIconDownloadLeavesTheThemeNotReady() {
        // The icon path points to a file that was never served, so the icon download fails while
        // the map style still downloads.
        serveConfig("1", System.currentTimeMillis() + 86400000L, "missing.png");
        AccountRefresher.refresh(Robolectric.buildActivity(Activity.class).get());
        BackendRule.waitFor(() -> logged("Download image failed PICKUP_MARKER") && logged("Download map config file success"));

        // One failed image keeps the theme not ready. getMapStyle then returns null even though
        // the style file exists, while the colour is still stored.
        assertFalse(repository.getSeasonalConfig().isReady());
        assertTrue(stored().contains("color.PRIMARY"));
        assertFalse(stored().contains("icon.PICKUP_MARKER"));
        assertTrue(context.getFileStreamPath("map_style.json").exists());
        assertNull(repository.getMapStyle(context));
    }

    @Test
    public void theSameThemeVersionOfTheNewCityIsAppliedOverTheOldCitysTheme() {
        long tomorrow = System.currentTimeMillis() + 86400000L;
        // A ready config for city 11 with the same version "1" is stored first. The test checks
        // that city 12's theme still replaces it despite the matching version.
        SeasonalConfigEntity oldCity = new SeasonalConfigEntity("1", 0, tomorrow, 11);
        oldCity.setReady(true);
        repository.insertOrUpdate(oldCity);
        serveConfig("1", tomorrow, "pickup.png");
        AccountRefresher.refresh(Robolectric.buildActivity(Activity.class).get());
        BackendRule.waitFor(() -> repository.getSeasonalConfig() != null && repository.getSeasonalConfig().getCityId() == 12
                && repository.getSeasonalConfig().isReady());

        assertTrue(stored().getString("color.PRIMARY", "").contains("#FF0000"));
        assertEquals(STYLE, repository.getMapStyle(context));
    }

    private static boolean logged(String text) {
        // Only log lines under the "SeasonalThemeManager" tag are searched.
        return ShadowLog.getLogsForTag("SeasonalThemeManager").stream().anyMatch(log -> log.msg.contains(text));
    }
}

/*
 * Downloads a city-specific seasonal theme from an S3 bucket and stores its version, dates, icons
 * and colors in SeasonalConfigRepository. loadThemeConfig must run first: it creates the three
 * download counters, drops a stored theme that has expired or belongs to another city, and fetches
 * the theme JSON. When that file arrives and is newer or incomplete, applyThemeConfig saves the
 * theme record, starts the map style and icon downloads, and writes or removes each color. Each
 * download callback reports to finishThemeDownload, which marks the stored theme ready once every
 * counted download has ended and all of them succeeded.
 */
package via.rider.managers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import bubble.dan.R;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import via.rider.ViaRiderApplication;
import via.rider.configurations.CustomColor;
import via.rider.configurations.CustomIcon;
import via.rider.configurations.ThemeConfig;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

public class SeasonalThemeManager {
    private static final ViaLogger logger = ViaLogger.getLogger(SeasonalThemeManager.class);
    private static final SeasonalThemeManager INSTANCE = new SeasonalThemeManager();
    /**
     * Created in loadThemeConfig, so no download may start before it. Pending counts downloads
     * started, completed counts those that have ended, and successful counts those that reached
     * COMPLETED.
     */
    private AtomicInteger pendingDownloads;
    private AtomicInteger completedDownloads;
    private AtomicInteger successfulDownloads;

    /**
     * Built once in the constructor and shared by every download; the paths passed to download are
     * keys in the default bucket.
     */
    private TransferUtility transferUtility;

    private SeasonalThemeManager() {
        // We only want one instance of the clients
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                ViaRiderApplication.getInstance(),
                ViaRiderApplication.getInstance().getAppResources().getString(R.string.amazon_identity),
                Regions.US_EAST_1
        );

        // The S3 client signs requests with credentials from the Cognito identity pool named by a
        // string resource, and both use the US East 1 region.
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));
        TransferUtility.Builder builder = TransferUtility.builder();
        builder.s3Client(s3);
        builder.context(ViaRiderApplication.getInstance());
        builder.defaultBucket("via-rider");

        this.transferUtility = builder.build();
    }

    private void downloadImage(String imageName, String imagePath) {
        // Counted before the transfer starts, so finishThemeDownload includes it when it compares
        // ended downloads with started ones.
        pendingDownloads.incrementAndGet();

        String fileName = imageName + ".png";

        logger.info("downloadImage(). name:" + imageName);

        File file = ViaRiderApplication.getInstance().getFileStreamPath(fileName);

        TransferObserver observer = transferUtility.download(imagePath, file);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is handled here; a failed transfer is counted as ended in onError
                // instead.
                if (TransferState.COMPLETED.equals(state)) {
                    logger.info("downloadImage::onStateChanged(). " + "Download image success " + imageName);
                    successfulDownloads.incrementAndGet();
                    // Records the icon's name with its local file name so the icon can be found on
                    // disk later.
                    SeasonalConfigRepository.getInstance().insertOrUpdate(new CustomIconEntity(imageName, fileName));
                    finishThemeDownload();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                logger.error("downloadImage::onError(). " + "Download image failed " + imageName, ex);
                // A failed download still ends, so it advances the completed count. It is not
                // counted as successful, which keeps the theme from being marked ready.
                finishThemeDownload();
            }
        });
    }

    private void downloadThemeConfig(Context context, SeasonalConfigEntity currentTheme, long cityId) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        final File file = context.getFileStreamPath("seasonal_config_live.json");
        // The theme name is lower-cased with Locale.US so the path does not depend on the device
        // language. For example, theme Winter in city 12 gives
        // android/themes/winter/12/seasonal_config_live.json.
        final String filePath = "android/themes/" + AppThemeManager.getThemeName().toLowerCase(Locale.US) + "/" + cityId + "/" + file.getName();

        logger.info("downloadFile(). " + "downloading theme config file. filePath = " + filePath);

        // This download is not counted in pendingDownloads; its outcome only decides whether
        // applyThemeConfig runs.
        TransferObserver observer = transferUtility.download(filePath, file);
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.equals(TransferState.COMPLETED)) {

                    try {
                        ThemeConfig theme = mapper.readValue(new FileInputStream(file), ThemeConfig.class);

                        String config_version = currentTheme != null ? currentTheme.getVersion() : null;
                        boolean hasFiles = currentTheme != null && currentTheme.isReady();

                        // Skips when the stored version equals the downloaded one and its files
                        // were all fetched. A null downloaded version, or a stored theme not
                        // marked ready, leads to a full re-apply.
                        if (theme.getVersion() != null && theme.getVersion().equals(config_version) && hasFiles) {
                            //do nothing because we have the most up-to-date files for this theme.
                            return;
                        }

                        //if not, download them
                        long currentDate = System.currentTimeMillis();
                        // Both values are milliseconds. A missing date range throws
                        // NullPointerException, which is caught below and only logged.
                        long expirationDate = theme.getExpirationDateRange().getEnd();

                        if (currentDate > expirationDate) {
                            // A theme that arrives already expired removes the map style file and
                            // every stored theme record instead of being applied.
                            context.deleteFile("map_style.json");
                            SeasonalConfigRepository.getInstance().clear();
                            logger.info("downloadFile::onStateChanged(). " + "downloaded file is outdated, deleting everything");
                        } else {
                            applyThemeConfig(context, theme, cityId);
                        }

                    } catch (IOException | NullPointerException e) {
                        logger.error("downloadFile::onStateChanged(). " + "Download config file failed", e);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed config download only logs; the stored theme stays as loadThemeConfig
                // left it.
                logger.error("downloadFile::onError(). " + "Download config file failed", ex);
            }
        });
    }

    private void downloadMapConfig(Context context, String filePath) {
        logger.info("downloadMapConfig(). " + "Downloading map config file");

        File file = context.getFileStreamPath("map_style.json");
        pendingDownloads.incrementAndGet();

        TransferObserver observer = transferUtility.download(filePath, file);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.equals(TransferState.COMPLETED)) {
                    // Success is counted like an icon download; no repository record is written
                    // for the map style file.
                    logger.info("downloadMapConfig::onError(). " + "Download map config file success");
                    successfulDownloads.incrementAndGet();
                    finishThemeDownload();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                logger.error("downloadMapConfig::onError(). " + "Download map config file failed", ex);
                finishThemeDownload();
            }
        });
    }

    /**
     * A linear search that returns the first entry whose name equals the given name, or -1 when
     * none matches. An entry with a null name throws NullPointerException.
     */
    private int indexOfColorByName(String name, List<ThemeConfig.ThemeColor> colors) {
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i)
                    .getName()
                    .equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfImageByName(String name, List<ThemeConfig.ThemeImage> images) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i)
                    .getImageName()
                    .equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static SeasonalThemeManager getInstance() {
        return INSTANCE;
    }

    private void applyThemeConfig(Context context, ThemeConfig theme, long cityId) {
        int index;

        // Download map config file if it exists
        if (!TextUtils.isEmpty(theme.getMapStylePath())) {
            downloadMapConfig(context, theme.getMapStylePath());
        } else {
            context.deleteFile("map_style.json");
        }

        // Saved before any download starts, so finishThemeDownload can find this record and set
        // its ready flag.
        SeasonalConfigRepository.getInstance()
                .insertOrUpdate(new SeasonalConfigEntity(theme.getVersion(),
                        theme.getExpirationDateRange()
                                .getStart(),
                        theme.getExpirationDateRange()
                                .getEnd(),
                        cityId));

        // Download custom icon images
        for (CustomIcon icon : CustomIcon.values()) {
            // A theme without an images list is treated as having none, so every known icon is
            // removed.
            if (theme.getImages() != null) {
                index = indexOfImageByName(icon.name(), theme.getImages());
            } else {
                index = -1;
            }

            if (index > -1) {
                this.downloadImage(icon.name(), theme.getImages()
                        .get(index)
                        .getFilePath());
            } else {
                // New theme does not contain file, so delete it
                SeasonalConfigRepository.getInstance()
                        .deleteCustomIcon(icon.name());
                // Both the record and the file are removed, so nothing from an earlier theme
                // remains for this icon.
                context.deleteFile(icon.name() + ".png");
            }
        }

        // Map custom colors from server
        for (CustomColor color : CustomColor.values()) {
            // Colors are stored as the server gives them, with no download and no effect on the
            // counters; a color missing from the theme is deleted.
            if (theme.getColors() != null) {
                index = indexOfColorByName(color.name(), theme.getColors());
            } else {
                index = -1;
            }

            if (index > -1) {
                ThemeConfig.ThemeColor tempColor = theme.getColors()
                        .get(index);
                SeasonalConfigRepository.getInstance()
                        .insertOrUpdate(new CustomColorEntity(tempColor.getName(), tempColor.getValue()));
            } else {
                SeasonalConfigRepository.getInstance()
                        .deleteCustomColor(color.name());
            }
        }

        // With no map style and no matching icons, no callback will call finishThemeDownload, so
        // it is called here to mark the theme ready.
        if (pendingDownloads.get() == 0) {
            finishThemeDownload();
        }
    }

    private void finishThemeDownload() {
        // With nothing pending this passes straight through. Otherwise each call counts one ended
        // download, and only the call that makes completed equal pending goes on. For example, a
        // map style plus two icons gives pending 3, so only the third call proceeds.
        if (pendingDownloads.get() != 0 && completedDownloads.incrementAndGet() != pendingDownloads.get()) {
            // Not all downloads have finished yet
            return;
        }

        // All downloads are finished, so set theme config as ready
        SeasonalConfigEntity config = SeasonalConfigRepository.getInstance()
                .getSeasonalConfig();
        if (config != null) {
            // Ready only if there was nothing to download or every download succeeded. With
            // pending 3 and successful 2 the theme stays not ready and is re-applied on the next
            // load.
            config.setReady(pendingDownloads.get() == 0 || successfulDownloads.get() == pendingDownloads.get());
            SeasonalConfigRepository.getInstance()
                    .insertOrUpdate(config);
        }

        if (AppPreferences.getInstance(ViaRiderApplication.getInstance())
                .isAutoLoginEnabled()) {
            Toast.makeText(ViaRiderApplication.getInstance(), "Theme config downloaded", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void loadThemeConfig(Context context) {
        // Fresh counters for each load, so counts from an earlier load start over here.
        pendingDownloads = new AtomicInteger();
        completedDownloads = new AtomicInteger();
        successfulDownloads = new AtomicInteger();

        ABTestingRepository abTestingRepository = new ABTestingRepository(context);
        // With the A/B flag off, nothing is downloaded and any stored theme is left untouched.
        if (abTestingRepository.isABBooleanEnabled("enable_app_theme")) {
            SeasonalConfigEntity currentTheme = SeasonalConfigRepository.getInstance()
                    .getSeasonalConfig();
            logger.info("load(). " + "previous config entity is " + (currentTheme == null ? " empty " : currentTheme.toString()));

            LocationInfo city = new CityRepository(context).getCity();
            // Without a known city nothing happens, since the download path needs the city id.
            if (currentTheme != null && city != null) {

                // Delete expired or wrong theme for sure, even if download from s3 doesn't work
                boolean expired = currentTheme.getExpirationDate() < System.currentTimeMillis() || city.getCityId() != currentTheme.getCityId();

                if (expired) {
                    context.deleteFile("map_style.json");
                    SeasonalConfigRepository.getInstance()
                            .clear();
                    // Nulling the theme makes downloadThemeConfig treat the result as new, so the
                    // version check cannot skip it.
                    currentTheme = null;
                }

                downloadThemeConfig(context, currentTheme, city.getCityId());
            } else if (city != null) {
                // Download theme info for the first time
                downloadThemeConfig(context, null, city.getCityId());
            }
        } else {
            logger.debug("load: ab test was false");
        }
    }

}

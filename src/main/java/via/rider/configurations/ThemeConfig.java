package via.rider.configurations;

import java.util.List;

/** A city's seasonal theme as the theme bucket serves it (JSON): version, dates, map style, icons and colours. */
public class ThemeConfig {
    private String version;
    private DateRange expirationDateRange;
    private String mapStylePath;
    private List<ThemeImage> images;
    private List<ThemeColor> colors;

    public String getVersion() {
        return version;
    }

    public DateRange getExpirationDateRange() {
        return expirationDateRange;
    }

    public String getMapStylePath() {
        return mapStylePath;
    }

    public List<ThemeImage> getImages() {
        return images;
    }

    public List<ThemeColor> getColors() {
        return colors;
    }

    /** When the theme applies, in epoch milliseconds. */
    public static class DateRange {
        private long start;
        private long end;

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }

    /** A custom icon by its CustomIcon name, and the bucket key of its PNG. */
    public static class ThemeImage {
        private String imageName;
        private String filePath;

        public String getImageName() {
            return imageName;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /** A custom colour by its CustomColor name, and its value ("#RRGGBB"). */
    public static class ThemeColor {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}

package via.rider.configurations;

/** The colours a seasonal theme may replace; a theme's colours are named after these. */
public enum CustomColor {
    PRIMARY, ACCENT
}

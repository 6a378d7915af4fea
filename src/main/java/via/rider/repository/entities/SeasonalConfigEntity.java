/*
 * Data holder that SeasonalConfigRepository stores as JSON; the no-argument constructor lets the
 * mapper rebuild it, and ready is the only field with a setter.
 */
package via.rider.repository.entities;

/** The stored seasonal theme of a city: its version, dates (epoch ms), and whether all its files arrived. */
public class SeasonalConfigEntity {
    private String version;
    private long startDate;
    private long expirationDate;
    private long cityId;
    private boolean ready;

    public SeasonalConfigEntity() {
    }

    /**
     * ready starts false and becomes true only through setReady; until then getMapStyle returns no
     * seasonal style.
     */
    public SeasonalConfigEntity(String version, long startDate, long expirationDate, long cityId) {
        this.version = version;
        this.startDate = startDate;
        this.expirationDate = expirationDate;
        this.cityId = cityId;
    }

    public String getVersion() {
        return version;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getCityId() {
        return cityId;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String toString() {
        // startDate has no getter and appears only here.
        return "SeasonalConfigEntity{version=" + version + ", start=" + startDate + ", expiration=" + expirationDate
                + ", cityId=" + cityId + ", ready=" + ready + "}";
    }
}

package via.rider.frontend.entity.location;

import java.io.Serializable;

/** The city (service area) the rider is in, as the backend names it. */
public class LocationInfo implements Serializable {
    private long cityId;
    private String cityName;

    public LocationInfo() {
    }

    public LocationInfo(long cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}

package via.rider.model;

import java.io.Serializable;

/** The photo a rider picked, as a path or URI on the device. */
public class SerializableUserPhoto implements Serializable {
    private final long riderId;
    private final String photoPath;

    public SerializableUserPhoto(long riderId, String photoPath) {
        this.riderId = riderId;
        this.photoPath = photoPath;
    }

    public long getRiderId() {
        return riderId;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}

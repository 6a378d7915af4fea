package via.rider.frontend.entity.rider.services;

import java.io.Serializable;

/** A sub-service (a kind of ride) open to the rider. */
public class ActiveSubService implements Serializable {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}

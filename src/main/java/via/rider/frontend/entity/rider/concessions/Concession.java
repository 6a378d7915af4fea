package via.rider.frontend.entity.rider.concessions;

import java.io.Serializable;

/** A concession (reduced fare) the rider can turn on: its id, name and whether it is on. */
public class Concession implements Serializable {
    private String id;
    private String name;
    private boolean isEnabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }
}

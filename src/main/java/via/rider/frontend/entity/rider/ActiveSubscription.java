package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** The pass the rider holds, and when it ends ("Ends Mar 3"). */
public class ActiveSubscription implements Serializable {
    private String name;
    private String shortExpirationTerm;

    public String getShortExpirationTerm() {
        return shortExpirationTerm;
    }
}

package via.rider.frontend.entity.rider.concessions;

import java.io.Serializable;

/** A value a concession asks of the rider: the key the server knows it by and its least length. */
public class ConcessionCriteria implements Serializable {
    private String serverKey;
    private int minLength;

    public String getServerKey() {
        return serverKey;
    }

    public int getMinLength() {
        return minLength;
    }
}

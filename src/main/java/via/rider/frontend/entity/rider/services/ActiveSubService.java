package via.rider.frontend.entity.rider.services;

/** A sub-service (a kind of ride) open to the rider. */
public class ActiveSubService {
    private String type;

    public String getType() {
        return type;
    }
}

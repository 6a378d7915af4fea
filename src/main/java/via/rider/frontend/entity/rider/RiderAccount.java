package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** The rider's account as the service holds it. */
public class RiderAccount implements Serializable {
    private RiderProfile riderProfile;
    private String referralCode;

    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    public void setRiderProfile(RiderProfile riderProfile) {
        this.riderProfile = riderProfile;
    }

    public String getReferralCode() {
        return referralCode;
    }
}

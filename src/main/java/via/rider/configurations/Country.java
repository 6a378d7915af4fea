package via.rider.configurations;

import java.io.Serializable;

/**
 * A country the rider's phone number can belong to: ISO code, dialling prefix ("+1") and flag.
 */
public class Country implements Serializable {
    private final String iso;
    private final String phoneCode;
    private final int flagResId;

    public Country(String iso, String phoneCode, int flagResId) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.flagResId = flagResId;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public int getFlagResId() {
        return flagResId;
    }
}

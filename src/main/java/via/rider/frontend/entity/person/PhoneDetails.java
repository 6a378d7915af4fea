/*
 * Stores a phone number's ISO country code, E.164 form and calling code as unchecked strings, e.g.
 * "US" with calling code "+1".
 */
package via.rider.frontend.entity.person;

import java.io.Serializable;

/** A phone number in E.164 form, with its country (ISO code) and calling code ("+1"). */
public class PhoneDetails implements Serializable {
    private String isoCountryCode;
    private String e164Format;
    private String countryPhoneCode;

    public PhoneDetails() {
    }

    /**
     * The argument order is ISO code, then E.164 number, then calling code; all three are strings,
     * so a swap still compiles.
     */
    public PhoneDetails(String isoCountryCode, String e164Format, String countryPhoneCode) {
        this.isoCountryCode = isoCountryCode;
        this.e164Format = e164Format;
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getISOCountryCode() {
        return isoCountryCode;
    }

    public String getE164Format() {
        return e164Format;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }
}

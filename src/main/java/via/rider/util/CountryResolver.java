package via.rider.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

import bubble.dan.R;
import via.rider.configurations.Country;

/**
 * Finds the Country for an ISO code or a dialling prefix, with libphonenumber's region table.
 */
public class CountryResolver {

    /** The app's own country, from the app's settings. */
    public static Country getDefaultCountry(Context context) {
        return getCountryByIso(context, context.getString(R.string.default_country_iso));
    }

    /** The country of the SIM card, else of the device locale, else the app's own. */
    public static Country getCurrentCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(iso) || PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US)) == 0) {
            return getDefaultCountry(context);
        }
        return getCountryByIso(context, iso);
    }

    public static Country getCountryByIso(Context context, String iso) {
        String region = iso.toUpperCase(Locale.US);
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        return new Country(region, "+" + code, getFlagResId(region));
    }

    /** "+972" gives Israel; a prefix shared by several countries gives the main one. */
    public static Country getCountryByPhoneCode(Context context, String phoneCode) {
        int code = Integer.parseInt(phoneCode.replaceAll("\\D", ""));
        return getCountryByIso(context, PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code));
    }

    /** An international number in E.164 form ("+15551234567"); digits alone when it does not parse. */
    public static String normalizePhoneNumber(String phoneNumber) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.format(util.parse(phoneNumber, null), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return (phoneNumber.startsWith("+") ? "+" : "") + phoneNumber.replaceAll("\\D", "");
        }
    }

    private static int getFlagResId(String region) {
        switch (region) {
            case "US":
                return R.mipmap.us_flag;
            case "IL":
                return R.mipmap.il_flag;
            default:
                return 0;
        }
    }
}

package via.rider.util;

import java.math.BigDecimal;
import java.util.Locale;

/** Google Pay's forms of a price and a currency. */
public class GooglePayUtils {
    /** 1250 cents -> "12.50". */
    public static String formatPrice(long priceInCents) {
        return BigDecimal.valueOf(priceInCents, 2).toPlainString();
    }

    /** The ISO 4217 code, upper case ("usd" -> "USD"). */
    public static String toCurrencyCode(String currency) {
        return currency.trim().toUpperCase(Locale.US);
    }
}

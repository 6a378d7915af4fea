/*
 * Picks the address formatter for the current settings. The Japanese formatter is used only when
 * the device language is Japanese and the app's current country is Japan; every other case gets
 * the short formatter.
 */
package via.rider.util.address.format;

import java.util.Locale;

import via.rider.managers.AppThemeManager;

public class AddressFormatterFactory {
    public static AddressFormatter create() {
        String currentLang = Locale.getDefault().getISO3Language();
        String currentCountry = AppThemeManager.INSTANCE.getCurrentCountry().getIso();

        boolean isLangJapanese = currentLang.contentEquals("jpn");
        boolean isCountryJapan = currentCountry.contentEquals("JP");

        if (isLangJapanese && isCountryJapan) {
            return new JapaneseAddressFormatter();
        }

        return new ShortAddressFormatter();
    }
}

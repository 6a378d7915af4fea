/*
 * Checks the expected output of two address formatters: the one the factory hands back under the
 * test's default setup, which must be the short formatter, and the Japanese formatter.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import via.rider.util.address.format.AddressFormatter;
import via.rider.util.address.format.AddressFormatterFactory;
import via.rider.util.address.format.JapaneseAddressFormatter;
import via.rider.util.address.format.ShortAddressFormatter;

@RunWith(RobolectricTestRunner.class)
public class AddressFormatterTest {

    @Test
    public void shortFormKeepsAllButTheLastTwoPartsAndNeverFewerThanTwo() {
        AddressFormatter formatter = AddressFormatterFactory.create();
        assertTrue(formatter instanceof ShortAddressFormatter);
        // Five comma-separated parts lose the last two, which leaves three.
        assertEquals("1 Main St, Springfield, IL", formatter.formatAddress("1 Main St, Springfield, IL, 62701, USA"));
        // Dropping two of three parts would leave one, so the expected result keeps two.
        assertEquals("Main St, Springfield", formatter.formatAddress("Main St, Springfield, USA"));
        // A single part comes back unchanged.
        assertEquals("Main St", formatter.formatAddress("Main St"));
    }

    @Test
    public void japaneseFormDropsTheCountryPrefix() {
        AddressFormatter formatter = new JapaneseAddressFormatter();
        // The part up to and including the ideographic comma is dropped.
        assertEquals("東京都千代田区", formatter.formatAddress("日本、東京都千代田区"));
        // An address without that prefix is returned as it is.
        assertEquals("東京都千代田区", formatter.formatAddress("東京都千代田区"));
    }
}

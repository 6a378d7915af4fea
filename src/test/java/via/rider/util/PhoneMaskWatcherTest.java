/*
 * Checks the phone mask watcher on an EditText: typed digits get dashes placed according to
 * whether the number starts with zero, digits past the mask are cut, and a multi-character
 * insertion is left unformatted.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneMaskWatcherTest {

    /**
     * Appends one character at a time, so the watcher sees each digit as its own keystroke.
     */
    private static EditText type(String digits) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneMaskWatcher(field));
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return field;
    }

    @Test
    public void landlineNumberGetsDashesAfterPrefixAndBlock() {
        EditText prefix = type("012");
        assertEquals("012-", prefix.getText().toString());
        // The cursor sits after the added dash, at position 4.
        assertEquals(4, prefix.getSelectionEnd());
        // Sixteen digits are typed but the mask holds ten, in groups of 3, 4 and 3, so the rest
        // are cut.
        assertEquals("012-3456-789", type("0123456789012345").getText().toString());
    }

    @Test
    public void mobileNumberWithoutLeadingZeroGetsShorterMask() {
        // Eleven digits without a leading zero: the mask keeps nine, in groups of 2, 4 and 3.
        assertEquals("52-1234-567", type("52123456789").getText().toString());
    }

    @Test
    public void pastingAddsNoDash() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneMaskWatcher(field));
        field.append("5");
        // Five characters in one append count as a paste, so no dash is added even though a single
        // typed digit came first.
        field.append("21234");
        assertEquals("521234", field.getText().toString());
    }
}

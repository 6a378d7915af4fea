/*
 * Rewrites typed phone input as a US number, keeping at most ten digits, and puts the cursor at
 * the end after each rewrite.
 */
package via.rider.util;

import android.widget.EditText;

/** Formats a US number as it is typed: "5551234567" shows as "(555) 123-4567". Deleting is left alone. */
public class UsPhoneNumberTextWatcher extends MaskTextWatcher {
    public UsPhoneNumberTextWatcher(EditText target) {
        super(target);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A count of zero means characters were only removed, so deletions keep their raw text.
        if (count == 0) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > 10) {
            digits = digits.substring(0, 10);
        }
        String formatted = format(digits);
        // Skipping text that already matches avoids a needless rewrite and cursor move.
        if (!formatted.equals(getCurrentText())) {
            setCurrentText(formatted);
            setSelection(formatted.length());
        }
    }

    static String format(String digits) {
        if (digits.length() <= 3) {
            return digits;
        }
        // For example, "1234567" becomes "(123) 456", then gets "-7" because it has more than six
        // digits.
        String text = "(" + digits.substring(0, 3) + ") " + digits.substring(3, Math.min(6, digits.length()));
        return digits.length() <= 6 ? text : text + "-" + digits.substring(6);
    }
}

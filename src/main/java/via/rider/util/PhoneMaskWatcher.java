/*
 * Inserts dashes into a phone number as it is typed, with one layout for numbers starting with 0
 * and another for the rest.
 */
package via.rider.util;

import android.widget.EditText;

public class PhoneMaskWatcher extends MaskTextWatcher {
    public PhoneMaskWatcher(EditText target) {
        super(target);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String masterMask = getCurrentText();

        // A leading 0 gives groups of 3, 4 and 3 digits: typing the third digit makes "012-" with
        // the cursor at 4, the eighth character makes "012-3456-" with the cursor at 9, and the
        // cap of 12 fits "012-3456-789". The condition count == 1 && before == 0 means a single
        // inserted character, so deleting never adds a dash.
        if (masterMask.startsWith("0")) {
            if (start == 2 && count == 1 && before == 0) {
                setCurrentText(s + "-");
                setSelection(4);
            }

            if (start == 7 && count == 1 && before == 0) {
                setCurrentText(s + "-");
                setSelection(9);
            }

            setMaxLength(12);
        } else {
            // Other numbers give groups of 2, 4 and 3 digits, for example "12-3456-789", which is
            // 11 characters.
            if (start == 1 && count == 1 && before == 0) {
                setCurrentText(s + "-");
                setSelection(3);
            }

            if (start == 6 && count == 1 && before == 0) {
                setCurrentText(s + "-");
                setSelection(8);
            }

            setMaxLength(11);
        }
    }
}

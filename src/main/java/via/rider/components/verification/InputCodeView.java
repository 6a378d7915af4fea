/*
 * A one-line field for a verification code. configure sets the expected length, a matching length
 * filter and the keyboard type; the default length is 4 until configure is called. On every text
 * change, including clear(), the listener gets the current text and whether its length equals the
 * expected length.
 */
package via.rider.components.verification;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import via.rider.components.SimpleTextWatcher;

/** The field for a verification code of a set length; it reports each change and whether the code is complete. */
public class InputCodeView extends AppCompatEditText {
    public interface CodeEnteredListener {
        void onCodeEntered(String code, boolean isComplete);
    }

    /**
     * configure always sets this together with the LengthFilter, so the text can never be longer
     * than codeLength.
     */
    private int codeLength = 4;
    private CodeEnteredListener listener;

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Because the filter caps the length, "complete" means exactly codeLength
                // characters: with length 6, "12345" reports false and "123456" reports true.
                if (listener != null) listener.onCodeEntered(getCode(), s.length() == codeLength);
            }
        });
    }

    public void setCodeEnteredListener(CodeEnteredListener listener) {
        this.listener = listener;
    }

    public void configure(int length, boolean numeric) {
        codeLength = length;
        // Replaces every input filter already on the field, including any set in XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // Non-numeric codes use a text keyboard that starts in capital letters.
        setInputType(numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    public void focus() {
        requestFocus();
    }

    public String getCode() {
        return getText() == null ? "" : getText().toString();
    }

    public void clear() {
        // Clearing also fires afterTextChanged, so the listener hears ("", false) whenever
        // codeLength is greater than 0.
        setText("");
    }
}

package via.rider.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that rewrites the text of its EditText as the user types; subclasses give the mask
 * in onTextChanged.
 */
public abstract class MaskTextWatcher implements TextWatcher {
    private final EditText target;

    public MaskTextWatcher(EditText target) {
        this.target = target;
    }

    protected String getCurrentText() {
        return target.getText().toString();
    }

    /** Sets the text without calling this watcher again. */
    protected void setCurrentText(String text) {
        target.removeTextChangedListener(this);
        target.setText(text);
        target.addTextChangedListener(this);
    }

    protected void setSelection(int index) {
        target.setSelection(index);
    }

    protected void setMaxLength(int maxLength) {
        target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

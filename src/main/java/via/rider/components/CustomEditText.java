package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's text field; its autofill type can be set (e.g. AUTOFILL_TYPE_NONE to opt out). */
public class CustomEditText extends AppCompatEditText {
    private Integer autofillType;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoFillType(int type) {
        autofillType = type;
    }

    @Override
    public int getAutofillType() {
        return autofillType != null ? autofillType : super.getAutofillType();
    }
}

package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A bar that links to another screen, showing a hint of what is there. */
public class CustomLinkerBar extends AppCompatTextView {
    public CustomLinkerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnswerHint(String hint) {
        setText(hint);
    }
}

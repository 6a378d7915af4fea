/*
 * Sets up uniform text auto-sizing in both constructors, so the text size follows the view's
 * bounds.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/** A text view that shrinks its text to fit its bounds. */
public class SizeAdjustingTextView extends AppCompatTextView {
    public SizeAdjustingTextView(Context context) {
        // Delegates to the two-argument constructor, so views made in code also get auto-sizing.
        this(context, null);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uniform auto-sizing uses the library's default minimum, maximum and step sizes.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}

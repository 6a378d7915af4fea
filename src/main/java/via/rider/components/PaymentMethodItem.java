/*
 * A horizontal row built in code: a title that takes all the free width, and a value sized to its
 * own text at the end.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A payment row: a title and its value (e.g. "Ride credit" and the balance). */
public class PaymentMethodItem extends LinearLayout {
    private final TextView title;
    private final TextView text;

    public PaymentMethodItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        text = new TextView(context);
        // Width 0 with weight 1 makes the title fill whatever the value leaves, which pushes the
        // value to the right edge; the value keeps the default layout params.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(text);
    }

    public void setTitle(int titleRes) {
        title.setText(titleRes);
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    public void setText(String value) {
        text.setText(value);
    }
}

/*
 * An image button with no behaviour beyond the inflation constructor; DriverInfoView's
 * getCallDriverView returns it by this type.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** The button that calls the driver. */
public class CallDriverView extends AppCompatImageButton {
    public CallDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * An image view that keeps a checked flag, adds the checked state to its drawable state while the
 * flag is set, and tells a single listener whenever the flag actually changes. toggle goes through
 * setChecked, so both refresh the drawable and notify the listener.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view with a checked state (shown through state_checked of its drawable). */
public class CheckableImageView extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    private OnCheckListener onCheckListener;

    public interface OnCheckListener {
        void onCheckChanged(boolean checked);
    }

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        onCheckListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the value it already has does nothing: no redraw and no listener call.
        if (this.checked == checked) return;
        this.checked = checked;
        // This must come after the flag changes, because refreshDrawableState calls
        // onCreateDrawableState, which reads the flag.
        refreshDrawableState();
        if (onCheckListener != null) onCheckListener.onCheckChanged(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add the checked state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED_STATE) : state;
    }
}

package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bubble.dan.R;

/**
 * The sheet of help when the code does not arrive: resend it, have it told by a call, write to support,
 * or cancel. Resending is locked while the timer runs.
 */
public class EnterVerificationBottomSupportSheet extends LinearLayout {
    private static final int[] BUTTONS = {R.id.resendCode, R.id.callMe, R.id.contactSupport, R.id.cancelButton};

    public EnterVerificationBottomSupportSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener gets the clicks of the sheet's buttons. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setEnabledResend(boolean enabled) {
        findViewById(R.id.resendCode).setEnabled(enabled);
        findViewById(R.id.callMe).setEnabled(enabled);
        findViewById(R.id.tvResendTimer).setVisibility(enabled ? GONE : VISIBLE);
    }

    public void setTimerText(CharSequence text) {
        ((TextView) findViewById(R.id.tvResendTimer)).setText(text);
    }
}

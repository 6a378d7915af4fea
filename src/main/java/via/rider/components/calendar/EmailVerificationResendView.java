/*
 * Builds its message and resend button in code, stacked vertically. updateResendState then
 * switches both between the ask and sent states.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bubble.dan.R;

/** Asks the rider to verify the email, with a button that sends the verification email again (until it was sent). */
public class EmailVerificationResendView extends LinearLayout {
    private final TextView message;
    private final Button resendButton;

    public EmailVerificationResendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        message = new TextView(context);
        message.setText(R.string.email_verification_message);
        resendButton = new Button(context);
        // Gives the button a fixed id, so it can be found by id inside the layout.
        resendButton.setId(R.id.btnResendEmail);
        resendButton.setText(R.string.email_verification_resend);
        addView(message);
        addView(resendButton);
    }

    public void setResendButtonClickListener(OnClickListener listener) {
        resendButton.setOnClickListener(listener);
    }

    /**
     * true shows the sent message and disables the button. false restores the ask text and enables
     * it, so calling it again gives the same result.
     */
    public void updateResendState(boolean resent) {
        message.setText(resent ? R.string.email_verification_sent : R.string.email_verification_message);
        resendButton.setEnabled(!resent);
    }
}

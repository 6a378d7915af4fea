/*
 * Screen for typing a boarding code by hand. setQRVerificationCode fixes the expected length and
 * caps typing to it. startManualScan checks the trimmed text against that length; a taken code
 * closes the keyboard and goes to the result listener. The validation listener hears the outcome
 * on every call, whether the code was taken or not.
 */
package via.rider.components;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import bubble.dan.R;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.listeners.QrValidationListener;

/** The boarding code typed by hand: a code of the van's code length is taken, any other is refused. */
public class QrEnterManuallyView extends FrameLayout {
    /**
     * 0 means no length is set: typing is uncapped and any non-empty code is taken.
     */
    private int codeLength;
    private QrScanCallbacks.QrScanResultListener resultListener;

    public QrEnterManuallyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.qr_enter_manually_view, this);
    }

    private EditText code() {
        return findViewById(R.id.etQrCode);
    }

    public void setQRVerificationCode(Integer length) {
        // A null length becomes 0. A negative length also adds no filter, but then no typed length
        // can equal it, so every code is refused.
        codeLength = length == null ? 0 : length;
        code().setFilters(codeLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(codeLength)} : new InputFilter[0]);
    }

    public void reset() {
        // Clearing the text leaves the length filter in place.
        code().setText(null);
    }

    public void requestCodeFocus() {
        code().requestFocus();
    }

    public void setOnBackClickListener(OnClickListener listener) {
        findViewById(R.id.btnQrBack).setOnClickListener(listener);
    }

    public void setQrScanResultListener(QrScanCallbacks.QrScanResultListener listener) {
        resultListener = listener;
    }

    /** Checks the typed code; a taken code also goes to the result listener, and the keyboard closes. */
    public void startManualScan(boolean isNotPairRequired, Activity activity, QrValidationListener listener, boolean isPairRequired) {
        // The check uses the trimmed text: with a length of 4, typing "123 " trims to "123", which
        // is 3 characters, so it is refused.
        String typed = code().getText().toString().trim();
        boolean valid = !typed.isEmpty() && (codeLength == 0 || typed.length() == codeLength);
        // Only a taken code hides the keyboard; a refused code leaves it open.
        if (valid) {
            KeyboardUtils.hideKeyboard(activity);
            if (resultListener != null) resultListener.onQrScanResult(typed);
        }
        // This is called after the result listener, and on every call, whether the code was taken
        // or not.
        listener.onValidationResult(valid);
    }
}

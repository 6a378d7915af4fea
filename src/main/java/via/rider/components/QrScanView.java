package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.interfaces.listeners.QrValidationListener;

/**
 * Scans the van's boarding code: the title, the result of the last scan, and the buttons to enter
 * the code by hand, contact support, try again or close. The camera runs only while enabled and running.
 */
public class QrScanView extends FrameLayout {
    private boolean cameraEnabled;
    private boolean scanRunning;
    private QrScanCallbacks.QrScanResultListener resultListener;

    public QrScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.qr_scan_view, this);
    }

    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
    }

    public void setScanRunning(boolean running) {
        scanRunning = running;
    }

    /** Whether a code read now would be taken. */
    public boolean isScanning() {
        return cameraEnabled && scanRunning;
    }

    /** A code the camera read goes to the result listener while scanning. */
    public void onCodeRead(String code) {
        if (isScanning() && resultListener != null) resultListener.onQrScanResult(code);
    }

    public void showScanResult(boolean success, QrValidationListener listener, boolean removeListener) {
        ((TextView) findViewById(R.id.tvQrScanResult)).setText(success ? R.string.qr_scan_success : R.string.qr_scan_failed);
        scanRunning = !success;
        if (listener != null) listener.onValidationResult(success);
        if (removeListener) resultListener = null;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tvQrScanTitle)).setText(title);
    }

    public void setQrScanResultListener(QrScanCallbacks.QrScanResultListener listener) {
        resultListener = listener;
    }

    public void setEnterQRCodeManuallyClickListener(OnClickListener listener) {
        findViewById(R.id.btnQrEnterManually).setOnClickListener(listener);
    }

    public void setQRScanContactSupportClickListener(OnClickListener listener) {
        findViewById(R.id.btnQrContactSupport).setOnClickListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        findViewById(R.id.btnQrClose).setOnClickListener(listener);
    }

    public void setOnTryAgainClickListener(OnClickListener listener) {
        findViewById(R.id.btnQrTryAgain).setOnClickListener(listener);
    }
}

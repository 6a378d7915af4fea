package via.rider.components;

/** The boarding-code callbacks of the scan views. */
public interface QrScanCallbacks {
    /** Gets the code read by the camera or typed by the rider. */
    interface QrScanResultListener {
        void onQrScanResult(String code);
    }
}

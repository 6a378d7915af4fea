// Stand-in for the AWS S3 transfer utility's observer (com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver):
// one transfer's state, reported to its listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final int id;
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    /** Runs on the main thread when the transfer ends; the caller set its listener before that. */
    void finish(long bytes, Exception error) {
        if (listener == null) return;
        if (error == null) {
            listener.onProgressChanged(id, bytes, bytes);
        } else {
            listener.onError(id, error);
        }
        listener.onStateChanged(id, error == null ? TransferState.COMPLETED : TransferState.FAILED);
    }
}

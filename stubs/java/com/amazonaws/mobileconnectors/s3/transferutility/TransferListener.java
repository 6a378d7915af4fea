// Stand-in for the AWS S3 transfer utility's listener (com.amazonaws.mobileconnectors.s3.transferutility.TransferListener).
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}

// Stand-in for the AWS S3 transfer utility (com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility):
// S3 is replaced by the rider backend replacement; a download fetches "<server base URL>s3/<bucket>/<key>"
// (the app's R.string.default_server_base_url) on a background thread and writes the file.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import bubble.dan.R;

public class TransferUtility {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger IDS = new AtomicInteger();
    private final AmazonS3Client s3;
    private final Context context;
    private final String bucket;

    private TransferUtility(Builder builder) {
        s3 = builder.s3;
        context = builder.context.getApplicationContext();
        bucket = builder.bucket;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AmazonS3Client s3;
        private Context context;
        private String bucket;

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder defaultBucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        /**
         * The S3 client is stored but never used; the library's build rejects a missing client or
         * context, while here a missing client passes and a missing context fails in the
         * constructor.
         */
        public TransferUtility build() {
            return new TransferUtility(this);
        }
    }

    /** Downloads the default bucket's object to the file; the observer reports COMPLETED or FAILED. */
    public TransferObserver download(String key, File file) {
        TransferObserver observer = new TransferObserver(IDS.incrementAndGet());
        String url = context.getString(R.string.default_server_base_url) + "s3/" + bucket + "/" + key;
        EXECUTOR.execute(() -> {
            long bytes = 0;
            Exception error = null;
            try {
                bytes = fetch(url, file);
            } catch (IOException e) {
                error = e;
            }
            long size = bytes;
            Exception failure = error;
            MAIN.post(() -> observer.finish(size, failure));
        });
        return observer;
    }

    private static long fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("S3 download failed: HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                return in.transferTo(out);
            }
        } finally {
            connection.disconnect();
        }
    }
}

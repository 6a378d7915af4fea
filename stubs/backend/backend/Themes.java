// Stand-in for the S3 bucket of the app's seasonal themes: serves its files at "s3/<bucket>/<key>".
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The bucket's objects by "bucket/key"; a GET answers the object's bytes, or 404 when it is missing. */
public class Themes {
    static final String PATH = "s3/";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public void put(String bucket, String key, String content) {
        files.put(bucket + "/" + key, content.getBytes(StandardCharsets.UTF_8));
    }

    void serve(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring(1 + PATH.length()));
        int status = 200;
        if (body == null || !exchange.getRequestMethod().equals("GET")) {
            status = 404;
            body = "NoSuchKey".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

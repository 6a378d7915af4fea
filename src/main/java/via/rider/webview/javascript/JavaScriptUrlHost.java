package via.rider.webview.javascript;

import java.util.ArrayList;

/** A web page host that lets the page's script reach the app only from allowed domains. */
public interface JavaScriptUrlHost {
    /** The domains whose pages may call the app; null for none. */
    ArrayList<String> getAllowedJavaScriptUrlList();

    /** The URL of the page now shown. */
    String getUpdatedWebViewUrl();

    default boolean isAllowedJavaScriptUrl() {
        return JavaScriptUrlChecker.isAllowed(this);
    }
}

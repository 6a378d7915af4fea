package via.rider.webview.javascript;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import bubble.dan.R;

/** Lets the screen's web pages keep their session: cookies, also those of the pages' other domains. */
public class WebViewInjector {
    public static void inject(Activity activity) {
        CookieManager.getInstance().setAcceptCookie(true);
        WebView webView = activity.findViewById(R.id.webview);
        if (webView != null) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }
}

package via.rider.webview.javascript;

import android.net.Uri;

import java.util.List;

/** Whether the page shown is on an allowed domain (the domain itself or one of its subdomains). */
public class JavaScriptUrlChecker {
    public static boolean isAllowed(JavaScriptUrlHost host) {
        List<String> domains = host.getAllowedJavaScriptUrlList();
        String url = host.getUpdatedWebViewUrl();
        String pageHost = url == null ? null : Uri.parse(url).getHost();
        if (domains == null || pageHost == null) {
            return false;
        }
        for (String domain : domains) {
            if (pageHost.equalsIgnoreCase(domain) || pageHost.toLowerCase().endsWith("." + domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}

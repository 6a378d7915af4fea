package via.rider.webview.javascript;

import via.rider.repository.CredentialsRepository;

/** What a web page's script may ask the app (from allowed domains only). */
public interface JavascriptBridge extends JavaScriptUrlHost {
    CredentialsRepository getCredentialsRepository();

    /** The rider's credentials, for the page's own requests. */
    default String getWhosAsking() {
        return WhosAskingProvider.getWhosAsking(this);
    }
}

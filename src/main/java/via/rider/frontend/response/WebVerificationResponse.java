package via.rider.frontend.response;

import java.io.Serializable;
import java.util.ArrayList;

/** A web page the rider completes in the app (e.g. adding a card); it is done when it reaches the success URL. */
public class WebVerificationResponse implements Serializable {
    private String url;
    private String successRedirectUrl;
    private String title;
    private String webViewType;
    private ArrayList<String> javaScriptAllowedDomains;

    public String getUrl() {
        return url;
    }

    public String getSuccessRedirectUrl() {
        return successRedirectUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWebViewType() {
        return webViewType;
    }

    public ArrayList<String> getJavaScriptAllowedDomains() {
        return javaScriptAllowedDomains;
    }
}

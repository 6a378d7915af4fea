// Stand-in for Braintree's PopupBridge (not served here): lets a web page in a WebView open payment
// pop-ups; here it only registers its script interface on the WebView.
package com.braintreepayments.popupbridge;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class PopupBridge extends Fragment {
    public static PopupBridge newInstance(AppCompatActivity activity, WebView webView) {
        PopupBridge bridge = new PopupBridge();
        webView.addJavascriptInterface(bridge, "popupBridge");
        activity.getSupportFragmentManager().beginTransaction().add(bridge, "com.braintreepayments.popupbridge").commitNow();
        return bridge;
    }
}
